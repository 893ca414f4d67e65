package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the message of a screen whose feature is not ready yet.
 */
public class ComingSoonViewModel extends ViewModel {

    public final MutableLiveData<String> message = new MutableLiveData<>("Mark Leave is coming soon");

    public LiveData<String> getMessage() {
        return message;
    }
}
