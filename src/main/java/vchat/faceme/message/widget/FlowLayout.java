/*
 * Places children left to right and starts a new row when the next child, margins included, would
 * pass the content width. onMeasure uses that rule to size the view from the widest row and the
 * sum of row heights. onLayout repeats the row breaking at the final width and places each child
 * at running offsets. Every child needs MarginLayoutParams, and lines and lineHeights are rebuilt
 * on each layout pass.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private List<List<View>> lines = new ArrayList<>();//存储所有的View
    private List<Integer> lineHeights = new ArrayList<>();//存储每一行的高度

    /**
     * Both passes cast each child's params to MarginLayoutParams, so children inflated from XML
     * get that type here; children added in code must be given MarginLayoutParams too.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared so rows from an earlier layout pass do not pile up.
        lines.clear();
        lineHeights.clear();
        int width = getWidth();//容器的宽度

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<>();//暂时存储当前行的View
        int cCount = getChildCount();//ChildView个数

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //获取childView的实际大小
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            //如果宽度计算是需要考虑换行
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin >
                    (width - getPaddingRight() - getPaddingLeft())) {
                //存储行高
                lineHeights.add(lineHeight);
                //存储这一行所有的View
                lines.add(lineViews);
                //新的一行，所以将当前行的View的个数重新赋值为空
                lineViews = new ArrayList<>();
                //重置行的宽、高
                lineWidth = 0;
                // The new row's height is seeded from the child that opened it.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
            }
            //叠加行宽
            lineWidth += childWidth + (lp.leftMargin + lp.rightMargin);
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        //记录最后一行
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        //得到总行数
        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            // 每一行
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            // 遍历每一行
            for (int j = 0; j < lineViews.size(); j++) {
                final View child = lineViews.get(j);
                // GONE children are skipped when placed, but they still took up width when the
                // rows were built.
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                //计算childView的left，top，right，bottom
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            // Each row starts again at the left padding and moves down by that row's stored
            // height.
            left = getPaddingLeft();
            top += lineHeight;
        }
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //父容器传过来的宽度的值和高度的值
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //如果当前ViewGroup的宽高为wrap_content的情况
        int width = 0;//自己测量的总宽度
        int height = 0;//自己测量的总高度

        int lineWidth = 0;
        int lineHeight = 0;

        //得到内部元素的个数
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            //测量子View的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            //得到LayoutParams
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();

            //子View占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            //子View占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            //换行时候
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                //对比得到最大的宽度
                width = Math.max(width, lineWidth);
               //重新开启新行，开始记录
                lineWidth = childWidth;
                //叠加当前高度
                height += lineHeight;
                //开启记录下一行的高度
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //最后一个子View的时候
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        //wrap_content
        if (widthMode != MeasureSpec.EXACTLY) {
            //设置宽高时候需要考虑父容器的padding宽高
            widthSize = width + getPaddingLeft() + getPaddingRight();

        }

        // Height follows the same rule: the exact size when given, otherwise the summed row
        // heights plus vertical padding.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize
                : height + getPaddingTop() + getPaddingBottom());
    }


}
