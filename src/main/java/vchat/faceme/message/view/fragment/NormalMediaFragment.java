package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import vchat.faceme.message.R;

/**
 * The media panel under the chat input: it holds the meme pages ("Me" gifs and stickers).
 */
public class NormalMediaFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_normal_media, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // The chat's arguments (conversation_user_name, the caption of the "Me" gifs) go on to the pages.
            MemeFragment meme = new MemeFragment();
            meme.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.media_container, meme)
                    .commit();
        }
    }
}
