/*
 * Stand-in for the tooltip library: shows the given layout in a PopupWindow anchored to a view, above it for
 * Gravity.TOP and below it otherwise, with the typeface on its texts. Only the builder options that the
 * screens call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private final PopupWindow popup;
    private final View anchor;
    private final View content;
    private final int gravity;
    private final int padding;

    private Tooltip(Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        padding = builder.padding;
        content = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        content.setClipToOutline(builder.rounded);
        if (builder.typeface != null) {
            applyTypeface(content, builder.typeface);
        }
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setFocusable(builder.modal);
        popup.setClippingEnabled(builder.clippingEnabled);
        popup.setElevation(builder.onTop ? 16 * builder.context.getResources().getDisplayMetrics().density : 0);
        popup.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);
        if (builder.dismissOnInsideTouch) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /** Shows once the anchor is laid out in its window. */
    public void show() {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null || popup.isShowing()) {
                    return;
                }
                int yOffset = padding;
                if (gravity == Gravity.TOP) {
                    content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    yOffset = -(anchor.getHeight() + content.getMeasuredHeight() + padding);
                }
                popup.showAsDropDown(anchor, 0, yOffset);
            }
        });
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int gravity = Gravity.BOTTOM;
        private int layoutId;
        private int padding;
        private Typeface typeface;
        private boolean dismissOnOutsideTouch;
        private boolean dismissOnInsideTouch;
        private boolean modal;
        private boolean animated;
        private boolean clippingEnabled = true;
        private boolean rounded;
        private boolean onTop;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View view) {
            anchor = view;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder contentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            dismissOnInsideTouch = dismiss;
            return this;
        }

        /** A modal tooltip takes the touches while it shows. */
        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        /** The space in px between the anchor and the tooltip. */
        public Builder animationPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** The stand-in draws no arrow and runs the platform's popup animation, whatever its duration. */
        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder animationDuration(long duration) {
            return this;
        }

        public Builder setClippingEnabled(boolean enabled) {
            clippingEnabled = enabled;
            return this;
        }

        /** Raises the tooltip over the views around its anchor. */
        public Builder setOnTop(boolean onTop) {
            this.onTop = onTop;
            return this;
        }

        public Builder setRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
