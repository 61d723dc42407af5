// Stand-in for the BadgeView library's QBadgeView (q.rorbin.badgeview), not served here.
// Draws the badge over the bound target view (through the target's overlay): a count in a red
// bubble, a plain dot for a negative number, nothing for 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * No dragging, hide animation or drag listener here, which the library's badge offers.
 */
public class QBadgeView extends View implements Badge {

    private static final int BADGE_COLOR = 0xFFE84E40;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable badgeDrawable = new BadgeDrawable();
    private View target;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float padding;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(BADGE_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
        padding = dp(5);
        offsetX = dp(1);
        offsetY = dp(1);
    }

    /** Draws this badge over the target view from now on. */
    public Badge bindTarget(View targetView) {
        // Draws through the target's overlay and needs no parent; the library instead puts the
        // target in a new container in its parent, and throws when it has none.
        if (target != null) {
            target.getOverlay().remove(badgeDrawable);
        }
        target = targetView;
        if (target != null) {
            target.getOverlay().add(badgeDrawable);
            badgeDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v == target) {
                        badgeDrawable.setBounds(0, 0, right - left, bottom - top);
                    }
                }
            });
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        refresh();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        refresh();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            backgroundPaint.setShadowLayer(dp(1), 0, dp(1), 0x55000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        refresh();
        return this;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private void refresh() {
        badgeDrawable.invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
    }

    /** The badge's text: empty for the dot (negative number), "99+" above 99. */
    private String badgeText() {
        if (number < 0) {
            return "";
        }
        // Always caps at 99+; the library shows the exact count when its exact mode is set.
        return number > 99 ? "99+" : String.valueOf(number);
    }

    private void drawBadge(Canvas canvas, Rect area) {
        if (number == 0 || area.isEmpty()) {
            return;
        }
        String text = badgeText();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float height = text.isEmpty() ? padding * 2 : textHeight + padding;
        float width = text.isEmpty() ? height : Math.max(height, textPaint.measureText(text) + padding * 2);
        Rect container = new Rect(area.left + Math.round(offsetX), area.top + Math.round(offsetY),
                area.right - Math.round(offsetX), area.bottom - Math.round(offsetY));
        Rect badge = new Rect();
        int direction = target != null ? target.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
        Gravity.apply(gravity, Math.round(width), Math.round(height), container, badge, direction);
        RectF shape = new RectF(badge);
        float radius = shape.height() / 2f;
        canvas.drawRoundRect(shape, radius, radius, backgroundPaint);
        if (!text.isEmpty()) {
            float baseline = shape.centerY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, shape.centerX(), baseline, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas, new Rect(0, 0, getWidth(), getHeight()));
    }

    private class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas, getBounds());
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
