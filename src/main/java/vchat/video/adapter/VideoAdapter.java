/*
 * Shows local videos as square thumbnails with an mm:ss duration, marking those outside the size
 * and duration limits of the common config. The config is read once when the adapter is built, so
 * later config changes do not reach an existing adapter. The limits are tested when a row is bound
 * and again when it is clicked, so only videos within them reach the listener.
 */
package vchat.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import vchat.common.entity.MediaInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;
import vchat.video.R;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private final List<MediaInfo> mediaList = new ArrayList<>();
    /**
     * Read at construction; every later bind and click uses this same object.
     */
    private ConfigInfo config = ConfigManager.getInstance().getConfigInfo();
    private OnClickListener clickListener;

    public void setOnItemClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaInfo item = mediaList.get(position);
        holder.thumbnail.placeholder(R.drawable.common_default_background).loadPath(item.filePath);
        // Duration is in milliseconds; formatting it as a date in UTC with no offset turns 75000
        // into 01:15.
        if (item.duration > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            holder.duration.setText(sdf.format(new Date(item.duration)));
        }

        // Videos that are too large, too long or too short are marked invalid and not clickable
        if (item.fileSize > config.commonConfig.videoMaxSize
                || item.duration > config.commonConfig.videoMaxSecond * 1000
                || item.duration < config.commonConfig.videoMinSecond * 1000) {
            // Durations are in milliseconds and the limits in seconds, hence the factor 1000: with
            // limits 3 and 60, durations from 3000 to 60000 ms pass, both ends included; a size
            // equal to videoMaxSize also passes.
            holder.invalidMark.setVisibility(View.VISIBLE);
        } else {
            holder.invalidMark.setVisibility(View.GONE);
        }

        // The click handler is attached only if a listener was set before the row was bound.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                // Same test as the mark above; clicks on marked videos are ignored with no
                // feedback.
                if (!(item.fileSize > config.commonConfig.videoMaxSize
                        || item.duration > config.commonConfig.videoMaxSecond * 1000
                        || item.duration < config.commonConfig.videoMinSecond * 1000)) {
                    clickListener.onMediaClick(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Copies the given videos into the adapter's own list. No change is notified here, so the
     * caller has to refresh the view.
     */
    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final FaceImageView thumbnail;
        final TextView duration;
        final ImageView invalidMark;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail_image);
            duration = itemView.findViewById(R.id.video_duration);
            invalidMark = itemView.findViewById(R.id.media_invalid);

            // Square cells, three per row, with margins on both sides and between cells
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            // Inflating with the parent in onCreateViewHolder gives the root RecyclerView layout
            // params, so the cast holds.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Four margins: two outer and two between three cells; with width 1080 and margin 12,
            // (1080 - 48) / 3 = 344 px, any remainder being dropped by integer division.
            layoutParams.width = (screenWidth - itemView.getResources().getDimensionPixelOffset(R.dimen.media_margin) * 4) / 3;
            layoutParams.height = layoutParams.width;

            // Set back on the view so the new width and height take effect.
            itemView.setLayoutParams(layoutParams);
        }
    }

    public interface OnClickListener {
        void onMediaClick(MediaInfo bean);
    }
}
