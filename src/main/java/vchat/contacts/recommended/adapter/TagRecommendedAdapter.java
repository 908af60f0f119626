/*
 * Binds each RecommendUser to a card. The card shows a square cover (the first background item, or
 * the avatar if there is none), a video badge, the avatar and name with VIP styling for the chosen
 * mode, colours by sex, a constellation icon, the age, and a country flag loaded asynchronously.
 * Each bind also notifies reportListener if one is set. Rows are recycled, so the flag view is
 * tagged with its bound user, and a late lookup for a row that now shows someone else is
 * discarded.
 */
package vchat.contacts.recommended.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.UserBg;
import vchat.common.helper.ConstellationHelper;
import vchat.common.manager.CountryManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.contacts.R;

public class TagRecommendedAdapter extends BaseQuickAdapter<RecommendUser, BaseViewHolder> {

    /**
     * Screen width minus 32dp, used for both width and height, so the cover is square. On a 1080px
     * screen at density 3 this gives 1080 - 96 = 984px.
     */
    int imageWidth = 0;
    /**
     * Called on every convert, so it fires again each time a recycled row is bound to a user.
     */
    ITagUserReport reportListener = null;
    /**
     * Only the two-argument constructor sets this.
     */
    boolean vipStyle = false;

    public TagRecommendedAdapter(int layoutResId) {
        super(layoutResId);
        imageWidth = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(KlCore.getContext(), 32);
    }

    public void setReportListener(ITagUserReport reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * When isChatList is true, the layout must contain username_viplogo, because convert uses that
     * view without a null check.
     */
    public TagRecommendedAdapter(int layoutResId, boolean isChatList) {
        super(layoutResId);
        this.vipStyle = isChatList;
        imageWidth = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(KlCore.getContext(), 32);
    }

    @Override
    protected void convert(final BaseViewHolder helper, RecommendUser item) {
        FaceImageView recommendPic = helper.getView(R.id.recommend_pic);
        AppCompatImageView constellationIcon = helper.getView(R.id.constellation_icon);
        AppCompatImageView userSexIcon = helper.getView(R.id.user_sex_icon);
        AppCompatTextView userAge = helper.getView(R.id.user_age);
        FaceImageView countryFlag = helper.getView(R.id.country_flag);
        UserAvatarView userAvatar = helper.getView(R.id.user_avatar);
        UserNameView userName = helper.getView(R.id.user_name);
        AppCompatTextView userSignature = helper.getView(R.id.user_signature);
        AppCompatImageView userChat = helper.getView(R.id.user_chat);
        AppCompatImageView videoFlag = helper.getView(R.id.video_flag);
        LinearLayout userAttrLayout = helper.getView(R.id.user_attr_layout);
        ConstraintLayout bottomLayout = helper.getView(R.id.bottom_layout);

        // Some layouts have no bottom_layout, so its click listener is only added when the view
        // exists. user_chat is registered unconditionally.
        if (bottomLayout != null) {
            helper.addOnClickListener(R.id.bottom_layout);
        }
        helper.addOnClickListener(R.id.user_chat);

        if (reportListener != null) {
            reportListener.onUserBind(item);
        }

        UserBg[] backgroundImg = item.getBackground_img();
        // Recycled rows may still show the previous user's badge, so it is hidden before the new
        // item is checked.
        videoFlag.setVisibility(View.GONE);
        // A null array and an empty array both fall back to the avatar image.
        if (backgroundImg == null || backgroundImg.length <= 0) {
            recommendPic.resize(imageWidth, imageWidth)
                    .placeholder(new ColorDrawable(0xFFF5F5F5))
                    .load(item.getAvatar());
        } else {
            // 只显示第一张
            UserBg userBg = backgroundImg[0];
            recommendPic.resize(imageWidth, imageWidth)
                    .placeholder(new ColorDrawable(0xFFF5F5F5))
                    .load(userBg.getThumbnail());
            // Only type 0 hides the badge; any other type shows it.
            if (userBg.getType() == 0) {
                // 图片
                videoFlag.setVisibility(View.GONE);
            } else {
                // 视频
                videoFlag.setVisibility(View.VISIBLE);
            }
        }

        userAvatar.setUser(item);
        userName.setText(item.getNickname());

        // In vipStyle the avatar's VIP mark is hidden, and a separate logo next to the name
        // appears when vip is nonzero. Otherwise the avatar shows a 15x15 VIP logo and the name
        // uses white as its colour.
        if (vipStyle) {
            AppCompatImageView uservip = helper.getView(R.id.username_viplogo);
            userAvatar.setVipVisible(false);
            if (item.getVip() != 0) {
                uservip.setVisibility(View.VISIBLE);
            } else {
                uservip.setVisibility(View.GONE);
            }
            userName.setVipUserColor(item, ContextCompat.getColor(KlCore.getContext(), R.color.common_text_color_main));
        } else {
            userAvatar.setVipLogoSize(15, 15);
            userName.setVipUserColor(item, ContextCompat.getColor(KlCore.getContext(), R.color.white));
        }

        userSignature.setText(item.getSign());

        if (item.getSex() == 1) {
            userAttrLayout.setBackgroundResource(R.drawable.recommend_user_attr_male_bg);
            userSexIcon.setImageResource(R.mipmap.ic_male);
        } else {
            userAttrLayout.setBackgroundResource(R.drawable.recommend_user_attr_female_bg);
            userSexIcon.setImageResource(R.mipmap.ic_female);
        }

        // Called on the item before its birthday time and age are read below.
        item.afterJsonBind();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getBirthdayTime());

        constellationIcon.setImageResource(ConstellationHelper.getConstellationRes(calendar));
        // A null age and a zero age both display "0".
        if (item.getAge() == null || item.getAge() == 0) {
            userAge.setText(String.valueOf(0));
        } else {
            userAge.setText(String.valueOf(item.getAge()));
        }

        // The flag loads through a callback. The view stays hidden until a country matches the
        // bound user.
        loadCountryFlag(countryFlag, item);

    }

    /**
     * Looks up the country by user.nation. A null result or an error leaves flagView hidden.
     */
    private void loadCountryFlag(final FaceImageView flagView, final RecommendUser user) {
        // The tag holds the user bound to this row; onSuccess compares against it by reference.
        flagView.setTag(R.id.country_flag, user);
        // INVISIBLE hides the previous user's flag but keeps its space in the layout.
        flagView.setVisibility(View.INVISIBLE);

        RxTools2Kt.subscribe(new IExec<CountryManager.Country>() {
            @Override
            public CountryManager.Country execute() throws Exception {
                CountryManager instance = CountryManager.Companion.getInstance();
                // Looks up the user's nation in the country map; a nation missing from the map
                // yields null.
                return (CountryManager.Country) instance.getCountryMap().get(user.nation);
            }

            @Override
            public void onSuccess(CountryManager.Country country) {
                // Suppose a row is bound to user A and then recycled for user B before A's lookup
                // returns. The tag is now B, so A's flag is not shown on B's row.
                if (country != null && flagView.getTag(R.id.country_flag) == user) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.roundCorners(DensityUtil.dpToPx(mContext, 4)).load(country.getFlag());
                }
            }

            @Override
            public void onError(@NotNull LocaleException t) {

            }
        });

    }

    /**
     * Receives each item as convert binds it.
     */
    public interface ITagUserReport {
        void onUserBind(RecommendUser user);
    }

}
