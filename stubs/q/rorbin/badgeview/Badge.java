// Stand-in for the badgeview library's Badge: the settings of a count badge.
package q.rorbin.badgeview;

/**
 * Only five setters here; the library's Badge also declares bindTarget, hide and more.
 */
public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeText(String badgeText);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);
}
