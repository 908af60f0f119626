/*
 * Shows a centered fragment dialog for a VIP-only offer tied to the ProductInfo given at
 * construction. onViewCreated puts the product's display price on the action button, bolding its
 * first five characters. The action button opens a RoomPayListDialog for that product and
 * dismisses this dialog, while the close view only dismisses.
 */
package vchat.common.widget.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import vchat.common.R;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.CenterFragmentDialog;

public class VipExclusiveDialog extends CenterFragmentDialog {

    private ProductInfo product;

    /**
     * The product must be non-null: onViewCreated reads its display price without a check.
     */
    public VipExclusiveDialog(ProductInfo product) {
        this.product = product;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vip_exlusive_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView button = (AppCompatTextView) view.findViewById(R.id.tv_action);
        // Only prices longer than five characters are set on the button; for an eight-character
        // price such as "12345678", "12345" is bold and "678" is plain, while a price of five
        // characters or fewer leaves the button with its layout text.
        if (product.getDisplay_country_price().length() > 5) {
            SpannableString spannableString = new SpannableString(product.getDisplay_country_price());
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(spannableString);
        }

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        button.setOnClickListener(v -> {
            RoomPayListDialog roomPayListDialog = new RoomPayListDialog(product, "35");
            // The payment list is shown through this dialog's parent fragment manager before
            // dismiss() runs.
            roomPayListDialog.show(getParentFragmentManager());
            dismiss();
        });
    }

}
