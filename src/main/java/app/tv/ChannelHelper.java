package app.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import builders.ChannelBuilder;

import collections.CollectionUtils;
import collections.EmptyCollection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import ktutil.KtUtils;

import projections.ChannelProjection;

import ru.norlanor.lampa.R;
import ru.norlanor.lampa.models.lampa.Favorite;
import ru.norlanor.lampa.ui.MainActivity;

import text.StringUtils;

import textutil.StringConcat;

import tvdata.ChannelContract;
import tvdata.ChannelRecord;
import tvdata.ProgramBuilder;
import tvdata.ProgramContract;
import tvdata.ProgramRecord;
import tvdata.ProgramSnapshot;

import tvhelper.ChannelRepository;

/**
 * Publishes one home-screen channel for a favorite list and fills it with preview programs, one
 * for each card in the list. The channel is created the first time and updated on later calls.
 */
public abstract class ChannelHelper {
    /**
     * An unknown type gives an empty id list and default channel values. IOException is thrown
     * only when the logo update of an existing channel fails.
     */
    public static void publishChannel(MainActivity mainActivity, Favorite favorite, String type) throws IOException {
        KtUtils.checkParameterNotNull(type, "what");
        ArrayList arrayList4 = new ArrayList();
        Collection channels = EmptyCollection.INSTANCE;
        Iterable ids;
        switch (type) {
            case "book":
                ids = favorite.book;
                break;
            case "like":
                ids = favorite.like;
                break;
            case "wath":
                ids = favorite.wath;
                break;
            case "history":
                ids = favorite.history;
                break;
            case "recomends":
                ids = favorite.recomends;
                break;
            default:
                ids = channels;
                break;
        }
        for (Object obj : ids) {
            // A card is taken only when exactly one card carries this id
            Favorite.Card match = null;
            boolean found = false;
            Iterator it2 = favorite.cards.iterator();
            while (it2.hasNext()) {
                Favorite.Card next = (Favorite.Card) it2.next();
                if (!KtUtils.areEqual(next.id, obj)) {
                    continue;
                }
                // A second card with the same id cancels the match, so duplicated ids are skipped.
                if (found) {
                    match = null;
                    break;
                }
                found = true;
                match = next;
            }
            Favorite.Card card = match;
            // Cards with neither a title nor a name are dropped, because the program title comes
            // from one of them.
            if (card != null && (card.title != null || card.name != null)) {
                arrayList4.add(card);
            }
        }
        List J4;
        // Lists with more than one card are reversed, so the last id gets the lowest weight. For
        // ids [a, b, c] the weights are c=10, b=20, a=30.
        if (arrayList4.size() <= 1) {
            J4 = CollectionUtils.toList(arrayList4);
        } else {
            J4 = CollectionUtils.toMutableList(arrayList4);
            Collections.reverse(J4);
        }
        String[] strArr = ChannelProjection.PROJECTION;
        // If the query fails or returns null, channels stays empty and the channel is treated as
        // new.
        try {
            Cursor queryAll = mainActivity.getContentResolver().query(ChannelContract.CONTENT_URI, strArr, null, null, null);
            ArrayList arrayList6 = new ArrayList();
            if (queryAll != null) {
                if (queryAll.moveToFirst()) {
                    do {
                        arrayList6.add(ChannelRecord.fromCursor(queryAll));
                    } while (queryAll.moveToNext());
                }
                queryAll.close();
            }
            channels = arrayList6;
        } catch (Exception unused) {
        }
        // Defaults for a type with no case below: main page link, app name and channel icon.
        Uri parse = Uri.parse("lampa://com.example.lampa/page/main");
        String string = mainActivity.getString(R.string.app_name);
        KtUtils.checkExpressionNotNull(string, "context.getString(R.string.app_name)");
        Bitmap decodeResource = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_channel);
        KtUtils.checkNotNull(decodeResource);
        Bitmap bitmap = null;
        switch (type) {
            case "like":
                parse = Uri.parse("lampa://com.example.lampa/favorite/like");
                string = mainActivity.getString(R.string.like);
                KtUtils.checkExpressionNotNull(string, "context.getString(R.string.like)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_like);
                break;
            case "recomends":
                parse = Uri.parse("lampa://com.example.lampa/page/main");
                string = mainActivity.getString(R.string.recomend);
                KtUtils.checkExpressionNotNull(string, "context.getString(R.string.recomend)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_channel);
                break;
            case "wath":
                parse = Uri.parse("lampa://com.example.lampa/favorite/wath");
                string = mainActivity.getString(R.string.wath);
                KtUtils.checkExpressionNotNull(string, "context.getString(R.string.wath)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_wath);
                break;
            case "history":
                parse = Uri.parse("lampa://com.example.lampa/favorite/history");
                string = mainActivity.getString(R.string.history);
                KtUtils.checkExpressionNotNull(string, "context.getString(R.string.history)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_history);
                break;
            case "book":
                parse = Uri.parse("lampa://com.example.lampa/favorite/book");
                string = mainActivity.getString(R.string.book);
                KtUtils.checkExpressionNotNull(string, "context.getString(R.string.book)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_book);
                break;
        }
        // Only an unknown type leaves bitmap null, because loadBitmap checks its result for null.
        if (bitmap == null) {
            bitmap = decodeResource;
        }
        Object obj3 = null;
        Iterator it4 = channels.iterator();
        while (it4.hasNext()) {
            Object next2 = it4.next();
            // An existing channel is found by its internal provider id. For type "like" this is
            // "lampa_like".
            if (KtUtils.areEqual(((ChannelRecord) next2).values.getAsString("internal_provider_id"), "lampa_".concat(type))) {
                obj3 = next2;
                break;
            }
        }
        ChannelRecord channelRecord = (ChannelRecord) obj3;
        ChannelBuilder channelBuilder = channelRecord == null ? new ChannelBuilder() : new ChannelBuilder(channelRecord);
        String internalProviderId = "lampa_".concat(type);
        ((ContentValues) channelBuilder.values).put("internal_provider_id", internalProviderId);
        ((ContentValues) channelBuilder.values).put("app_link_intent_uri", parse == null ? null : parse.toString());
        ((ContentValues) channelBuilder.values).put("display_name", string);
        ((ContentValues) channelBuilder.values).put("description", type.toString());
        channelBuilder.logoBitmap = bitmap;
        channelBuilder.logoUri = null;
        ChannelRecord f = channelBuilder.build();
        long longValue = -1;
        // A new channel that cannot be published is only logged, and no programs are written.
        if (channelRecord == null) {
            try {
                longValue = new ChannelRepository(mainActivity).publishChannel(f);
                Log.d("CHANNEL", "Published channel " + longValue);
            } catch (Throwable th) {
                Log.e("CHANNEL", "Unable to publish channel", th);
                return;
            }
        } else {
            longValue = channelRecord.getId();
            // Asks the provider to delete this channel's programs before the channel is refreshed.
            mainActivity.getContentResolver().delete(ProgramContract.CONTENT_URI.buildUpon().appendQueryParameter("channel", String.valueOf(longValue)).build(), null, null);
            ChannelRepository channelRepository = new ChannelRepository(mainActivity);
            long channelId = channelRecord.getId();
            Cursor channelCursor = ((Context) channelRepository.context).getContentResolver().query(TvContract.buildChannelUri(channelId), strArr, null, null, null);
            ChannelRecord stored;
            if (channelCursor != null && channelCursor.moveToFirst()) {
                stored = ChannelRecord.fromCursor(channelCursor);
            } else {
                stored = null;
            }
            if (channelCursor != null) {
                channelCursor.close();
            }
            // Only write the channel back when one of its values changed
            if (stored != null) {
                ContentValues newValues = f.values;
                // The full value set is written once, on the first key whose value differs from
                // the stored row.
                for (String key : newValues.keySet()) {
                    if (!Objects.deepEquals(newValues.get(key), stored.values.get(key))) {
                        ContentResolver contentResolver = ((Context) channelRepository.context).getContentResolver();
                        contentResolver.update(TvContract.buildChannelUri(channelId), new ContentValues(newValues), null, null);
                        break;
                    }
                }
            }
            // The only failure in this branch that reaches the caller.
            if (f.logoChanged && !channelRepository.addChannelLogo(channelId, f)) {
                throw new IOException("Fail to update channel (ID=" + channelId + ") logo.");
            }
            Log.d("CHANNEL", "Updated channel " + channelRecord.getId());
        }
        // The logo is written as PNG in both branches. Write failures are only logged.
        Uri buildChannelLogoUri = TvContract.buildChannelLogoUri(longValue);
        try {
            OutputStream openOutputStream = mainActivity.getContentResolver().openOutputStream(buildChannelLogoUri);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
                openOutputStream.flush();
            } catch (Throwable th2) {
                if (openOutputStream != null) {
                    try {
                        openOutputStream.close();
                    } catch (Throwable th3) {
                        th2.addSuppressed(th3);
                    }
                }
                throw th2;
            }
            openOutputStream.close();
        } catch (IOException | SQLiteException e) {
            Log.i("ChannelLogoUtils", "Failed to store the logo to the system content provider.\n", e);
        }
        // Ask for the channel to be shown only while none of the app's channels is browsable
        boolean z = true;
        // channels was read before publishing, so a channel created in this call is not in it.
        if (!channels.isEmpty()) {
            Iterator it5 = channels.iterator();
            while (it5.hasNext()) {
                Integer asInteger = ((ChannelRecord) it5.next()).values.getAsInteger("browsable");
                if (asInteger != null && asInteger.intValue() == 1) {
                    z = false;
                    break;
                }
            }
        }
        // The browsable request is only made on API 26 and later.
        if (z && Build.VERSION.SDK_INT >= 26) {
            TvContract.requestChannelBrowsable(mainActivity, longValue);
        }
        Long l = Long.valueOf(longValue);
        ArrayList arrayList7 = new ArrayList();
        try {
            Cursor queryAll2 = mainActivity.getContentResolver().query(ProgramContract.CONTENT_URI, ProgramRecord.PROJECTION, null, null, null);
            if (queryAll2 != null) {
                if (queryAll2.moveToFirst()) {
                    do {
                        ProgramSnapshot a = ProgramRecord.fromCursor(queryAll2);
                        if (l != null) {
                            Long channelIdValue = a.values.getAsLong("channel_id");
                            // Programs without a channel_id get -1, so they never match a
                            // published channel id.
                            long programChannelId = channelIdValue == null ? -1L : channelIdValue.longValue();
                            if (l.longValue() != programChannelId) {
                                continue;
                            }
                        }
                        arrayList7.add(a);
                    } while (queryAll2.moveToNext());
                }
            }
            if (queryAll2 != null) {
                queryAll2.close();
            }
        } catch (Exception e2) {
            // Any exception other than IllegalAccessException is rethrown and ends publishing.
            if (!(e2 instanceof IllegalAccessException)) {
                throw e2;
            }
            Log.e("CHANNEL", "Error retrieving preview programs", e2);
        }
        int i3 = 0;
        Object obj2 = null;
        Iterator it6 = J4.iterator();
        while (it6.hasNext()) {
            Favorite.Card card2 = (Favorite.Card) it6.next();
            // The weight grows by 10 for each card, in J4 order.
            i3 += 10;
            Iterator it7 = arrayList7.iterator();
            while (true) {
                if (it7.hasNext()) {
                    Object next3 = it7.next();
                    // An existing preview program is reused when its content_id equals the card
                    // id. Otherwise a new one is inserted.
                    if (KtUtils.areEqual(((ProgramRecord) next3).values.getAsString("content_id"), card2.id)) {
                        obj2 = next3;
                        break;
                    }
                } else {
                    break;
                }
            }
            ProgramRecord programRecord = (ProgramRecord) obj2;
            ProgramBuilder programBuilder = programRecord == null ? new ProgramBuilder() : new ProgramBuilder(programRecord);
            String backdropPath = card2.backdropPath;
            // An image is computed only when the card has none, and it is stored back on the card.
            // The backdrop at w780 is used only when useTmdbImages is set. Otherwise the poster at
            // w500 is used, and the placeholder when neither exists.
            if (card2.image == null) {
                String imageUrl;
                if (backdropPath != null && AppPrefs.useTmdbImages) {
                    String base = "https://imagetmdb.com/t/p/".concat("w780");
                    // A path without a leading slash gets one, so "abc.jpg" becomes
                    // ".../w780/abc.jpg".
                    if (!StringUtils.startsWith(backdropPath, "/")) {
                        base = StringConcat.concat(base, "/");
                    }
                    imageUrl = StringConcat.concat(base, backdropPath);
                } else {
                    String posterPath = card2.posterPath;
                    if (posterPath != null) {
                        String base = "https://imagetmdb.com/t/p/".concat("w500");
                        if (!StringUtils.startsWith(posterPath, "/")) {
                            base = StringConcat.concat(base, "/");
                        }
                        imageUrl = StringConcat.concat(base, posterPath);
                    } else {
                        imageUrl = "https://images.example/img/img_broken.png";
                    }
                }
                card2.image = imageUrl;
            }
            programBuilder.setPosterArtUri(Uri.parse(card2.image));
            programBuilder.setThumbnailUri(Uri.parse(card2.image));
            String str2 = card2.title;
            if (str2 == null) {
                str2 = card2.name;
            }
            ((ContentValues) programBuilder.values).put("title", str2);
            ((ContentValues) programBuilder.values).put("short_description", card2.overview);
            ((ContentValues) programBuilder.values).put("content_id", card2.id);
            if (card2.releaseDate != null) {
                ((ContentValues) programBuilder.values).put("release_date", card2.releaseDate);
            }
            // When both dates are set, firstAirDate replaces releaseDate.
            if (card2.firstAirDate != null) {
                ((ContentValues) programBuilder.values).put("release_date", card2.firstAirDate);
            }
            boolean useTmdbImages = AppPrefs.useTmdbImages;
            // With useTmdbImages, a backdrop replaces any image the card already had.
            if (useTmdbImages) {
                if (backdropPath != null && useTmdbImages) {
                    String base = "https://imagetmdb.com/t/p/".concat("w780");
                    if (!StringUtils.startsWith(backdropPath, "/")) {
                        base = StringConcat.concat(base, "/");
                    }
                    card2.image = StringConcat.concat(base, backdropPath);
                }
                ((ContentValues) programBuilder.values).put("poster_thumbnail_aspect_ratio", Integer.valueOf(0));
                ((ContentValues) programBuilder.values).put("poster_art_aspect_ratio", Integer.valueOf(0));
                programBuilder.setPosterArtUri(Uri.parse(card2.image));
                programBuilder.setThumbnailUri(Uri.parse(card2.image));
            } else {
                ((ContentValues) programBuilder.values).put("poster_thumbnail_aspect_ratio", Integer.valueOf(4));
                ((ContentValues) programBuilder.values).put("poster_art_aspect_ratio", Integer.valueOf(4));
            }
            ((ContentValues) programBuilder.values).put("weight", Integer.valueOf(i3));
            ((ContentValues) programBuilder.values).put("channel_id", Long.valueOf(longValue));
            ((ContentValues) programBuilder.values).put("package_name", "com.example.lampa");
            String str4 = card2.mediaType;
            if (str4 == null) {
                str4 = card2.originalName != null ? "tv" : "movie";
            }
            Uri parse2 = Uri.parse("lampa://com.example.lampa/" + (str4 + "/" + card2.id));
            ((ContentValues) programBuilder.values).put("intent_uri", parse2 == null ? null : parse2.toString());
            ((ContentValues) programBuilder.values).put("type", Integer.valueOf(0));
            ProgramRecord programRecord2 = new ProgramRecord(programBuilder);
            try {
                // A SecurityException on insert is logged and the loop moves on to the next card.
                if (programRecord == null) {
                    try {
                        ContentUris.parseId(mainActivity.getContentResolver().insert(ProgramContract.CONTENT_URI, programRecord2.toContentValues()));
                    } catch (SecurityException e3) {
                        Log.e("PreviewChannelHelper", "Your app's ability to insert data into the TvProvider may have been revoked.", e3);
                    }
                } else {
                    ChannelRepository channelRepository = new ChannelRepository(mainActivity);
                    Long asLong = programRecord.values.getAsLong("_id");
                    // A stored program without an _id is updated with id -1.
                    channelRepository.updateProgram(asLong != null ? asLong.longValue() : -1L, programRecord2);
                }
            } catch (IllegalArgumentException e4) {
                Log.e("CHANNEL", "Unable to add program: " + programRecord2.values.getAsString("title"), e4);
            }
            // This must be reset for each card, or a card without a matching program would reuse
            // the previous card's program.
            obj2 = null;
        }
    }

    /**
     * Vector drawables are drawn onto an ARGB_8888 bitmap at their intrinsic size. Other drawables
     * are decoded from the resource.
     */
    public static Bitmap loadBitmap(MainActivity mainActivity, int resId) {
        Drawable h1 = KtUtils.getDrawable(mainActivity, resId);
        if (h1 instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) h1;
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
            KtUtils.checkExpressionNotNull(bitmap, "bitmap");
            return bitmap;
        }
        Bitmap decodeResource = BitmapFactory.decodeResource(mainActivity.getResources(), resId);
        KtUtils.checkExpressionNotNull(decodeResource, "decodeResource(context.resources, resourceId)");
        return decodeResource;
    }
}
