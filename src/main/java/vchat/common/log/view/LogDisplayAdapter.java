/*
 * Binds each LogContent to one row of the log list. The row's time field shows the record's
 * message, the timestamp string that LogImpl writes. The content field shows the record's value
 * turned back into JSON text. Each holder inflates its row view once and looks up its two text
 * views in its constructor, so binding only sets text.
 */
package vchat.common.log.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.utils.GsonUtil;

import vchat.common.R;
import vchat.common.base.adapter.BaseRecyclerAdapter;
import vchat.common.log.bean.LogContent;
import vchat.common.log.bean.LogInfo;

public class LogDisplayAdapter extends BaseRecyclerAdapter<LogContent> {
    LayoutInflater inflater;

    public LogDisplayAdapter(Context mContext, int dataSource) {
        super(mContext, dataSource);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.common_item_log, parent, false);
        return new LogHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, LogContent content) {
        LogHolder logHolder = (LogHolder) holder;
        LogInfo info = content.getInfo();

        logHolder.timeView.setText(info.getMessage());
        // value is declared as Object, so after parsing it is not a LogEvent; toJson turns the
        // parsed data back into JSON text for display.
        String value = GsonUtil.toJson(info.getValue());
        logHolder.contentView.setText(value);
    }

    class LogHolder extends BaseRecyclerAdapter.Holder {
        TextView timeView;
        TextView contentView;

        public LogHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.action_time);
            contentView = (TextView) view.findViewById(R.id.action_content);
        }
    }
}
