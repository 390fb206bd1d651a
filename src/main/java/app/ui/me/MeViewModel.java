/*
 * Holds one observable text value, set at construction to a fixed placeholder message.
 */
package app.ui.me;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MeViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public MeViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is me fragment");
    }
}
