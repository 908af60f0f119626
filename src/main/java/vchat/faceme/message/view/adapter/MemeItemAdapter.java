/*
 * Lays out meme stickers as cards sized from the screen width, with an optional caption drawn over
 * each card, and turns a tap into an EventBus event. The constructor fixes the card width and
 * caption size from the layout type. updateTools either replaces the list or appends to it.
 * onBindViewHolder sizes each card through calcItemHeight. A tap posts a SendStickerPngEvent for
 * sticker types. For the text type, sendTextGif renders the caption view to a PNG on a background
 * computation thread, then posts a SendGifEvent that places the caption by fractions of the card
 * size.
 */
package vchat.faceme.message.view.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.FileUtils;
import com.kevin.core.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.SendGifEvent;
import vchat.common.event.SendStickerPngEvent;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MemeItemBean;

/**
 * meme item 适配器
 *
 */
public class MemeItemAdapter extends RecyclerView.Adapter<MemeItemAdapter.MemeItemViewHolder> {

    /**
     * Card width in pixels, computed once in the constructor and shared by all rows.
     */
    int itemWidth = 0;
    int layoutType = 0; //0表示两两展示样式；1表示四个一组的样式
    String text = "";
    int textSize = 0;
    int shadowRadius = 0;
    /**
     * The constructor replaces this with opaque black, which becomes the caption's shadow colour.
     */
    int shadowColor = -1;

    private List<MemeItemBean.Tool> tools = new ArrayList<>();

    /**
     * Two columns share what is left after three gaps; four columns share what is left after two
     * 16 dp gaps and three 9 dp gaps. For example, a 1080 px screen with itemSpacing at 48 px
     * gives (1080 - 144) / 2 = 468 for type 0. Any type other than 0 or 1 leaves itemWidth and
     * textSize at 0.
     */
    public MemeItemAdapter(int type, String txt) {
        text = txt;
        layoutType = type;
        int screenWidth = DensityUtil.getScreenWidth();
        int itemSpacing = DensityUtil.dpToPx(KlCore.getContext(), 16);
        shadowRadius = DensityUtil.dpToPx(KlCore.getContext(), 1);
        shadowColor = Color.parseColor("#000000");

        if (type == 0) {
            itemWidth = (screenWidth - 3 * itemSpacing) / 2;
            textSize = DensityUtil.dpToPx(KlCore.getContext(), 18);
        } else if (type == 1) {
            itemWidth = (screenWidth - 2 * itemSpacing - DensityUtil.dpToPx(KlCore.getContext(), 9) * 3) / 4;
            textSize = DensityUtil.dpToPx(KlCore.getContext(), 14);
        }
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    /**
     * Type 1 replaces the whole list and refreshes all rows. Any other type appends and reports
     * only the new range: with 10 rows present and 6 added, rows 10 to 15 are reported as
     * inserted.
     */
    public void updateTools(List<MemeItemBean.Tool> tool, int type) {
        if (type == 1) {
            tools.clear();
            tools.addAll(tool);
            this.notifyDataSetChanged();
        } else {
            int size = tool.size();
            int curSize = tools.size();
            tools.addAll(tool);

            this.notifyItemRangeInserted(curSize, size);
        }
    }

    @NonNull
    @Override
    public MemeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_meme_item_view, null);
        return new MemeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemeItemViewHolder holder, int position) {

        final MemeItemBean.Tool tool = tools.get(position);

        holder.image.loadImage(tool.sticker);

        // The height is also captured by the click handler and sent as the sticker height.
        int height = calcItemHeight(tool);

        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(itemWidth, height);
        holder.cardView.setLayoutParams(itemParams);

        // The caption's shadow, size and text are applied only when a caption was given to the
        // constructor.
        if (!TextUtils.isEmpty(text)) {
            holder.textView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.textView.setText(text);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The change is written into the Tool object itself, so it stays type 1 after this
                // tap.
                if (layoutType == 0) {
                    tool.type = 1; // 两两展示样式下统一按文字图片发送
                }

                // Types 2 and 3 post a sticker event carrying the bound card size. Type 1 renders
                // the caption. Any other type does nothing on tap.
                if (tool.type == 3
                        || tool.type == 2) {

                    SendStickerPngEvent stickerEvent = new SendStickerPngEvent();
                    stickerEvent.setStickerId(tool.id);
                    stickerEvent.setStickerWidth(itemWidth);
                    stickerEvent.setStickerHeight(height);
                    stickerEvent.setStickerPath(tool.sticker);
                    stickerEvent.setDisplaySize(tool.displaySize);
                    EventBus.getDefault().post(stickerEvent);
                } else if (tool.type == 1) {
                    sendTextGif(holder, tool);

                }
            }

        });
    }

    /**
     * 发送文字图片
     */
    private void sendTextGif(MemeItemViewHolder holder, MemeItemBean.Tool tool) {

        final TextView textView = holder.textView;
        final CardView cardView = holder.cardView;

        LogUtil.debug("dev_memeitemadapter", "textview x:" + textView.getX() + " y:" + textView.getY());
        LogUtil.debug("dev_memeitemadapter", "cardView width:" + cardView.getWidth() + " height:" + cardView.getHeight());

        // saveViewAsPng runs on a computation thread. An IOException is caught and leaves the path
        // null, which onResult treats as failure.
        RxTools.executeOnComputation(new RxTools.IRxNewThread<String>() {
            @Override
            public String doInBackground(Object o) {

                String file = null;
                try {
                    file = MsgHandleFunc.saveViewAsPng(textView, tool.mp4);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return file;
            }

            @Override
            public void onResult(String file) {

                // A null or empty path, or a path whose file does not exist, shows the send-failed
                // toast instead of posting.
                if (!TextUtils.isEmpty(file) && FileUtils.isFileExists(file)) {
                    LogUtil.debug("dev_msghandle", "生成文字图片到:" + file);

                    // Position and width are stored as fractions of the card so they can be scaled
                    // to the video size. For example, a caption at x 47 on a 468 px wide card
                    // gives about 0.1.
                    float textX = textView.getX() * 1.0f / cardView.getWidth();
                    float textY = textView.getY() * 1.0f / cardView.getHeight();
                    float textWidthPercent = textView.getWidth() * 1.0f / cardView.getWidth();

                    SendGifEvent before = new SendGifEvent();
                    before.setGifId(tool.id);
                    before.setType(GifMessageBean.TYPE_ME_GIF);

                    before.setWidth(tool.mp4Width);
                    before.setHeight(tool.mp4Height);

                    before.setThumbnail(tool.sticker);
                    before.setTextBitmapFile(file);
                    before.setMp4Path(tool.mp4);
                    before.setDisplaySize(tool.displaySize);

                    before.setX(textX);
                    before.setY(textY);
                    before.setWeight(textWidthPercent);

                    EventBus.getDefault().post(before);
                } else {
                    CommonToast.show(KlCore.getContext().getString(R.string.send_failed));
                }
            }
        });
    }

    /**
     * 计算item高度
     */
    private int calcItemHeight(MemeItemBean.Tool tool) {
        // Layout type 1 makes every card square. Otherwise the tool's aspect ratio is kept: a 468
        // px width with a 300 x 400 tool gives 468 * 400 / 300 = 624. If either dimension is 0,
        // the card falls back to square and no division by zero occurs.
        if (layoutType == 1) {
            return itemWidth;
        } else {
            if (tool.width != 0 && tool.height != 0) {
                return (itemWidth * tool.height) / tool.width;
            } else {
                return itemWidth;
            }
        }
    }

    /**
     * Holds the card whose size is set on bind, the sticker image, and the caption view that
     * sendTextGif renders.
     */
    class MemeItemViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public FaceImageView image;
        public TextView textView;

        public MemeItemViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.meme_cardview);
            image = view.findViewById(R.id.meme_item_view);
            textView = view.findViewById(R.id.meme_item_txt_view);
        }
    }
}
