/*
 * Drives the conversation list, with each row drawn by one of four conversation providers chosen
 * by view type. Visitor conversations get type 4 and all other conversations get type 0. The
 * adapter is also the providers' data source and hands out the Context it was created with.
 */
package vchat.faceme.message.view.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.faceme.message.view.viewholder.IConversationListDataGet;
import vchat.faceme.message.view.viewholder.LoungeConversationProvider;
import vchat.faceme.message.view.viewholder.NormalConversationProvider;
import vchat.faceme.message.view.viewholder.RecommendConversationProvider;
import vchat.faceme.message.view.viewholder.VisitorsConversationProvider;

public class ConversationListAdapter extends MultipleItemRvAdapter<DisplayConversation, BaseViewHolder> implements IConversationListDataGet {

    NormalConversationProvider normalProvider;
    RecommendConversationProvider recommendProvider;
    LoungeConversationProvider loungeProvider;
    VisitorsConversationProvider visitorsProvider;

    public ConversationListAdapter(Context context, @Nullable List<DisplayConversation> data) {
        super(data);
        // mContext is the library's field; it is set here so onGetContext returns the caller's
        // context.
        mContext = context;
        normalProvider = new NormalConversationProvider();
        recommendProvider = new RecommendConversationProvider();
        loungeProvider = new LoungeConversationProvider();
        visitorsProvider = new VisitorsConversationProvider();
        finishInitialize();
    }


    @Override
    protected int getViewType(DisplayConversation conversation) {
        // Only two view types come from here, so a registered provider whose type is neither 0 nor
        // 4 gets no rows from this mapping.
        if (conversation instanceof VisitorsConversation) {
            return 4;
        }
        return 0;
    }

    @Override
    public Context onGetContext() {
        return mContext;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(normalProvider);
        mProviderDelegate.registerProvider(recommendProvider);
        mProviderDelegate.registerProvider(loungeProvider);
        mProviderDelegate.registerProvider(visitorsProvider);
    }
}
