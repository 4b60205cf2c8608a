/*
 * Delivers a badge-count intent as one explicit broadcast for each receiver that the package
 * manager resolves for it. sendBadgeUpdate chooses which intent to try, and sendToAllReceivers
 * fans it out using getReceivers. Resolving no receivers raises BadgeException rather than doing
 * nothing.
 */
package plugin.badge;

import badger.BadgeException;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BroadcastHelper {
    public static List<ResolveInfo> getReceivers(Context context, Intent intent) {
        // A null result becomes an empty list, so callers can test the size without a null check.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null) {
            return Collections.emptyList();
        }
        return receivers;
    }

    public static void sendBadgeUpdate(Context context, Intent intent) throws BadgeException {
        Intent updateIntent;
        // On Android O and later, try the generic badge action first and fall back to the given intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The copy leaves the caller's intent unchanged, so it can still be used for the
            // fallback.
            updateIntent = new Intent(intent);
            updateIntent.setAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
            try {
                sendToAllReceivers(context, updateIntent);
            } catch (BadgeException e) {
                // The fallback runs only when nothing resolved for the generic action, and its own
                // BadgeException reaches the caller.
                sendToAllReceivers(context, intent);
                return;
            }
        } else {
            sendToAllReceivers(context, intent);
        }
    }

    public static void sendToAllReceivers(Context context, Intent badgeIntent) throws BadgeException {
        List<ResolveInfo> receivers = getReceivers(context, badgeIntent);
        if (receivers.size() == 0) {
            throw new BadgeException("unable to resolve intent: " + badgeIntent.toString());
        }
        Iterator<ResolveInfo> iterator = receivers.iterator();
        while (iterator.hasNext()) {
            // A fresh copy per receiver stops one receiver's setPackage from carrying over to the
            // next broadcast.
            Intent receiverIntent = new Intent(badgeIntent);
            ResolveInfo receiver = iterator.next();
            if (receiver != null) {
                receiverIntent.setPackage(receiver.resolvePackageName);
                context.sendBroadcast(receiverIntent);
            }
        }
    }
}
