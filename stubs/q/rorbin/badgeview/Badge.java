// Stand-in for the BadgeView library (q.rorbin.badgeview), not served here.
package q.rorbin.badgeview;

public interface Badge {

    Badge setBadgeNumber(int number);

    Badge setBadgeGravity(int gravity);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeTextColor(int color);

    Badge setShowShadow(boolean showShadow);
}
