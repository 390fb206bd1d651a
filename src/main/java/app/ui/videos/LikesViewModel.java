/*
 * Holds one observable text value, set at construction to a fixed placeholder message.
 */
package app.ui.videos;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LikesViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public LikesViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is likes fragment");
    }
}
