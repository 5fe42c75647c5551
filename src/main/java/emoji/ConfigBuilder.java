package emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * EmojiCompat config that downloads the emoji font from the system's emoji font provider. With no
 * such provider on the device the load fails and text keeps the system's own emoji.
 */
public final class ConfigBuilder extends FontRequestEmojiCompatConfig {

    public ConfigBuilder(Context context, FontProviderHelper fontHelper) {
        super(context, fontRequest(context), fontHelper);
    }

    /**
     * The request for the system app that answers "androidx.content.action.LOAD_EMOJI_FONT",
     * checked against that app's signatures.
     */
    private static FontRequest fontRequest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ResolveInfo info : packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = info.providerInfo;
            // Providers from non-system apps are skipped, and so is any provider without
            // application info.
            if (provider == null || provider.applicationInfo == null || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                List<byte[]> signatures = new ArrayList<>();
                // All of the package's signatures go into one set; FontRequest takes a list of
                // such sets.
                for (Signature signature : packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures) {
                    signatures.add(signature.toByteArray());
                }
                // The first system provider found is used, and later ones are not looked at.
                return new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", Collections.singletonList(signatures));
            } catch (PackageManager.NameNotFoundException e) {
                // The provider went away: look for another one.
            }
        }
        // This is the fallback when no system provider was found; the class comment covers the
        // outcome.
        return new FontRequest("", "", "emojicompat-emoji-font", Collections.emptyList());
    }
}
