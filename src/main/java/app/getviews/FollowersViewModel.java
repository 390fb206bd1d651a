package app.getviews;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FollowersViewModel extends ViewModel {
    public MutableLiveData<String> text;

    /**
     * Sets the fixed text once, when the object is built.
     */
    public FollowersViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is followers fragment");
    }
}
