/*
 * Shows album pictures and videos in a grid, lets the user pick up to a set number of them and
 * numbers each pick by the order it was made. Each AlbumBean carries its own selected flag, while
 * selectedList keeps the order of picks. A click updates both, reports the whole list to the
 * listener and redraws every row so the numbers shift. Video lengths not known yet are read on a
 * background thread with MediaPlayer, stored back on the bean and shown only if the row still
 * shows that path.
 */
package vchat.faceme.message.view.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vchat.faceme.message.R;
import vchat.faceme.message.model.AlbumBean;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * Upper bound on the size of selectedList; the constructor always replaces this default with
     * its argument.
     */
    int maxSelectCount = 5;
    private OnItemClickListener onItemClickListener;
    /**
     * Picks in click order; an item's position here plus one is the number drawn on it.
     */
    private List<AlbumBean> selectedList = new ArrayList<>();
    private List<AlbumBean> dataList = new ArrayList<>();

    public AlbumAdapter(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setData(List<AlbumBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the parent's layout params are not applied to the item
        // root.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_album_item,
            null);
        return new AlbumViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        final AlbumBean albumBean = dataList.get(position);
        String path = albumBean.path;
        Uri uri = Uri.fromFile(new File(path));
        holder.picture.loadUri(uri);
        // The background follows the bean's own flag, while the number below comes from the item's
        // place in selectedList.
        if (albumBean.selected) {
            holder.indexText.setBackgroundResource(R.mipmap.chat_album_item_selected_bg);
        } else {
            holder.indexText.setBackgroundResource(R.mipmap.chat_album_item_unseletected_bg);
        }
        if (selectedList.contains(albumBean)) {
            // Numbers are 1-based, so the third pick shows 3. After the first of three picks is
            // deselected, the other two move up and show 1 and 2 on the next redraw.
            int index = selectedList.indexOf(albumBean);
            holder.indexText.setText(String.valueOf(index + 1));
        } else {
            holder.indexText.setText("");
        }

        // the tag lets the async duration lookup check that the holder still shows this item
        holder.videoLength.setTag(path);
        if (albumBean.isVideo) {
            // An empty durationText means the length is not known yet, so it is looked up; once it
            // is stored on the bean, later binds reuse it.
            if (!"".equals(albumBean.durationText)) {
                holder.videoLength.setText(albumBean.durationText);
            } else {
                loadVideoDuration(albumBean, holder);
            }
        } else {
            holder.videoLength.setText("");
        }
        holder.itemView.setOnClickListener((v) -> {
            if (albumBean.selected) {
                holder.indexText.setBackgroundResource(R.mipmap.chat_album_item_unseletected_bg);
                selectedList.remove(albumBean);
                albumBean.selected = false;
            } else {
                // When the cap is reached, a click on an unselected item does nothing: no state
                // change, no callback and no redraw.
                if (selectedList.size() == maxSelectCount) {
                    return;
                }
                holder.indexText.setBackgroundResource(R.mipmap.chat_album_item_selected_bg);
                selectedList.add(albumBean);
                albumBean.selected = true;
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(selectedList);
            }
            // Redraws every row, not just this one, because removing a pick changes the number on
            // every later pick.
            notifyDataSetChanged();
        });
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        FaceImageView picture;
        TextView indexText;
        TextView videoLength;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.chat_picture_item_img);
            indexText = itemView.findViewById(R.id.chat_picture_item_txt);
            videoLength = itemView.findViewById(R.id.video_length);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(List<AlbumBean> selects);
    }

    private void loadVideoDuration(final AlbumBean albumBean, final AlbumViewHolder holder) {
        RxTools.executeInBackground(new RxTools.IRxNewThread() {
            @Override
            public Object doInBackground(Object o) {
                MediaPlayer mp = null;
                try {
                    mp = new MediaPlayer();
                    mp.setDataSource(albumBean.path);
                    mp.prepare();
                    albumBean.duration = mp.getDuration();
                    albumBean.durationText = formatDuration(albumBean.duration);
                } catch (Exception e) {
                    LogUtil.log("e===" + e.getMessage());
                } finally {
                    if (mp != null) {
                        mp.release();
                    }
                }
                return albumBean;
            }

            @Override
            public void onResult(Object object) {
                AlbumBean bean = (AlbumBean) object;
                LogUtil.log("showTime===" + bean.durationText);
                if (((String) holder.videoLength.getTag()).equals(bean.path)) {
                    holder.videoLength.setText(bean.durationText);
                }
            }
        });
    }

    /**
     * Turns milliseconds into minutes:seconds with two-digit padding: 125000 gives 125 seconds,
     * which is 2 minutes and 5 seconds, so "02:05". Zero or a negative value gives an empty
     * string, so the next bind looks the length up again. Minutes are not capped, so 6000 seconds
     * shows as "100:00".
     */
    private String formatDuration(long duration) {
        LogUtil.log("getVideoShowTime()====" + duration);
        if (duration <= 0) {
            return "";
        }
        long totalTs = duration / 1000L;
        long mTotalSeconds = totalTs % 60;
        int mTotalMinutes = (int) (totalTs / 60);
        int m = (int) (mTotalSeconds % 60L);
        return pad(mTotalMinutes) + ":" + pad(m);
    }

    /**
     * Adds a leading zero only below 10: 5 becomes "05" and 12 stays "12".
     */
    private String pad(int input) {
        if (input < 10) {
            return "0" + input;
        } else {
            return String.valueOf(input);
        }
    }
}
