/*
 * Holds one observable text value, set at construction to a fixed placeholder message for the
 * stars screen.
 */
package app.ui.stars;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StarsViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public StarsViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is stars fragment");
    }
}
