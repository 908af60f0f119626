/*
 * Lists filter tools as icon-and-label cells and keeps one selected position. setTools copies the
 * tools in; binding picks a built-in image and label for the entry with an empty bundle and
 * highlights the selected position. A click stores its position, reports the tool to the listener
 * if one is set, and rebinds all rows so the old highlight is cleared.
 */
package vchat.video.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.response.EffectBean;
import vchat.video.R;

public class EditorFilterAdapter extends RecyclerView.Adapter<EditorFilterAdapter.ViewHolder> {
    private final List<EffectBean.CateListBean.ToolsBean> tools = new ArrayList<>();
    private OnClickListener clickListener;

    /**
     * Starts at 0 so the first tool is highlighted before any click; setTools does not reset it.
     */
    private int selectedPosition = 0;

    public void setOnItemClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    public void setTools(List<EffectBean.CateListBean.ToolsBean> tools) {
        this.tools.clear();
        // Copies rather than keeps the caller's list, and notifies nothing, so the caller must
        // refresh the view.
        this.tools.addAll(tools);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_beauty_control_recycler, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EffectBean.CateListBean.ToolsBean tool = tools.get(position);
        // A tool without a bundle is the "original" (no filter) entry
        if (tool.getBundle().isEmpty()) {
            holder.image.request().loadResource(R.drawable.nature);
            holder.text.setText(holder.text.getResources().getString(R.string.origin));
        } else {
            holder.image.request().loadUrl(tool.getIcon());
            holder.text.setText(tool.getName());
        }
        // Both branches set colour and background because holders are recycled and would otherwise
        // keep another row's highlight.
        if (selectedPosition == position) {
            holder.text.setTextColor(Color.parseColor("#0094FF"));
            holder.layout.setBackgroundResource(R.drawable.bg_filter);
        } else {
            holder.text.setTextColor(Color.WHITE);
            holder.layout.setBackgroundResource(0);
        }
        // The lambda keeps the position it was bound with; every click rebinds all rows, so it is
        // refreshed whenever the selection changes.
        holder.itemView.setOnClickListener(view -> {
            selectedPosition = position;
            if (null != clickListener) {
                clickListener.onItemClick(tool);
            }
            // A full rebind restyles both the old and the new selected rows in one call.
            notifyDataSetChanged();
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final FaceImageView image;
        final TextView text;
        final FrameLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.control_recycler_img);
            text = itemView.findViewById(R.id.control_recycler_text);
            layout = itemView.findViewById(R.id.beauty_image_layout);
        }
    }

    public interface OnClickListener {
        void onItemClick(EffectBean.CateListBean.ToolsBean filterBean);
    }
}
