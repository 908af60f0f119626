/*
 * ViewModel with no fields; its constructor creates three LiveData objects holding 0, no value and
 * false.
 */
package vchat.faceme.message.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StickerCategoriesModel extends ViewModel {
    public StickerCategoriesModel() {
        new MutableLiveData<>(0);
        new MutableLiveData<>();
        new MutableLiveData<>(false);
    }

}
