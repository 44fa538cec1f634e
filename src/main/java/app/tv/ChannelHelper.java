/*
 * Publishes one Android TV preview channel per favorites category and fills it with preview
 * programs built from the favorite's cards. publishChannel picks the id list for the category and
 * keeps each id that maps to exactly one titled card, then reverses their order. It reads the
 * stored channels from the TV provider and looks for one tagged "lampa_" plus the type. It either
 * inserts that channel or updates it, writes its logo and may ask for it to be made browsable. It
 * then inserts or updates one program per card, matched on content_id. loadBitmap turns a drawable
 * resource into the bitmap used as the logo.
 */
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

public abstract class ChannelHelper {
    /**
     * The type must be non-null. Any other type than the five listed gets no ids, so no programs
     * are written, but a channel is still published with the main-page link, the app name, the
     * default logo and the type as description. Throws IOException only when an existing channel's
     * logo cannot be updated.
     */
    public static void publishChannel(MainActivity mainActivity, Favorite favorite, String type) throws IOException {
        KtUtils.checkParameterNotNull(type, "what");
        ArrayList cards = new ArrayList();
        // Starts empty so that a failed channel query below leaves nothing to match, and doubles
        // as the id list for an unknown type.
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
            Iterator cardIterator = favorite.cards.iterator();
            while (cardIterator.hasNext()) {
                Favorite.Card next = (Favorite.Card) cardIterator.next();
                if (!KtUtils.areEqual(next.id, obj)) {
                    continue;
                }
                // A second card with the same id clears the match and stops the scan, so
                // duplicated ids publish no card at all.
                if (found) {
                    match = null;
                    break;
                }
                found = true;
                match = next;
            }
            Favorite.Card card = match;
            // Ids with no card, and cards with neither title nor name, are dropped here.
            if (card != null && (card.title != null || card.name != null)) {
                cards.add(card);
            }
        }
        List orderedCards;
        // More than one card is reversed, so ids a, b, c become cards c, b, a; a single card or
        // none is just copied.
        if (cards.size() <= 1) {
            orderedCards = CollectionUtils.toList(cards);
        } else {
            orderedCards = CollectionUtils.toMutableList(cards);
            Collections.reverse(orderedCards);
        }
        String[] projection = ChannelProjection.PROJECTION;
        // Any query failure is swallowed and channels stays empty, which makes the code below
        // publish a new channel instead of updating one.
        try {
            Cursor allChannels = mainActivity.getContentResolver().query(ChannelContract.CONTENT_URI, projection, null, null, null);
            ArrayList storedChannels = new ArrayList();
            if (allChannels != null) {
                if (allChannels.moveToFirst()) {
                    do {
                        storedChannels.add(ChannelRecord.fromCursor(allChannels));
                    } while (allChannels.moveToNext());
                }
                allChannels.close();
            }
            channels = storedChannels;
        } catch (Exception unused) {
        }
        // These defaults stay in place only for a type that the switch below does not list.
        Uri appLink = Uri.parse("lampa://com.example.lampa/page/main");
        String displayName = mainActivity.getString(R.string.app_name);
        KtUtils.checkExpressionNotNull(displayName, "context.getString(R.string.app_name)");
        Bitmap defaultLogo = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_channel);
        KtUtils.checkNotNull(defaultLogo);
        Bitmap bitmap = null;
        switch (type) {
            case "like":
                appLink = Uri.parse("lampa://com.example.lampa/favorite/like");
                displayName = mainActivity.getString(R.string.like);
                KtUtils.checkExpressionNotNull(displayName, "context.getString(R.string.like)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_like);
                break;
            case "recomends":
                appLink = Uri.parse("lampa://com.example.lampa/page/main");
                displayName = mainActivity.getString(R.string.recomend);
                KtUtils.checkExpressionNotNull(displayName, "context.getString(R.string.recomend)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_channel);
                break;
            case "wath":
                appLink = Uri.parse("lampa://com.example.lampa/favorite/wath");
                displayName = mainActivity.getString(R.string.wath);
                KtUtils.checkExpressionNotNull(displayName, "context.getString(R.string.wath)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_wath);
                break;
            case "history":
                appLink = Uri.parse("lampa://com.example.lampa/favorite/history");
                displayName = mainActivity.getString(R.string.history);
                KtUtils.checkExpressionNotNull(displayName, "context.getString(R.string.history)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_history);
                break;
            case "book":
                appLink = Uri.parse("lampa://com.example.lampa/favorite/book");
                displayName = mainActivity.getString(R.string.book);
                KtUtils.checkExpressionNotNull(displayName, "context.getString(R.string.book)");
                bitmap = loadBitmap(mainActivity, R.drawable.ic_book);
                break;
        }
        // bitmap is still null only for a type not listed in the switch, which then falls back to
        // the default logo.
        if (bitmap == null) {
            bitmap = defaultLogo;
        }
        // The first stored channel whose internal_provider_id equals "lampa_" plus the type is
        // reused, e.g. "lampa_like" for type "like".
        Object existingChannel = null;
        Iterator channelIterator = channels.iterator();
        while (channelIterator.hasNext()) {
            Object candidateChannel = channelIterator.next();
            if (KtUtils.areEqual(((ChannelRecord) candidateChannel).values.getAsString("internal_provider_id"), "lampa_".concat(type))) {
                existingChannel = candidateChannel;
                break;
            }
        }
        ChannelRecord channelRecord = (ChannelRecord) existingChannel;
        // Seeding from the stored record keeps its other values; only the four fields below and
        // the logo are overwritten.
        ChannelBuilder channelBuilder = channelRecord == null ? new ChannelBuilder() : new ChannelBuilder(channelRecord);
        String internalProviderId = "lampa_".concat(type);
        ((ContentValues) channelBuilder.values).put("internal_provider_id", internalProviderId);
        ((ContentValues) channelBuilder.values).put("app_link_intent_uri", appLink.toString());
        ((ContentValues) channelBuilder.values).put("display_name", displayName);
        ((ContentValues) channelBuilder.values).put("description", type);
        channelBuilder.logoBitmap = bitmap;
        channelBuilder.logoUri = null;
        ChannelRecord channel = channelBuilder.build();
        long publishedId = -1;
        // A failed publish is logged and the method returns, so no logo, browsable request or
        // programs follow.
        if (channelRecord == null) {
            try {
                publishedId = new ChannelRepository(mainActivity).publishChannel(channel);
                Log.d("CHANNEL", "Published channel " + publishedId);
            } catch (Throwable th) {
                Log.e("CHANNEL", "Unable to publish channel", th);
                return;
            }
        } else {
            publishedId = channelRecord.getId();
            // Programs are deleted through the program URI with this channel id as the "channel"
            // query parameter before the channel is refreshed.
            mainActivity.getContentResolver().delete(ProgramContract.CONTENT_URI.buildUpon().appendQueryParameter("channel", String.valueOf(publishedId)).build(), null, null);
            ChannelRepository channelRepository = new ChannelRepository(mainActivity);
            long channelId = channelRecord.getId();
            // The row is read back by id so the new values can be compared with what the provider
            // holds; a missing row skips the update.
            Cursor channelCursor = ((Context) channelRepository.context).getContentResolver().query(TvContract.buildChannelUri(channelId), projection, null, null, null);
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
                ContentValues newValues = channel.values;
                for (String key : newValues.keySet()) {
                    // Only keys of the new values are compared, and one difference sends all of
                    // the new values in a single update.
                    if (!Objects.deepEquals(newValues.get(key), stored.values.get(key))) {
                        ContentResolver contentResolver = ((Context) channelRepository.context).getContentResolver();
                        contentResolver.update(TvContract.buildChannelUri(channelId), new ContentValues(newValues), null, null);
                        break;
                    }
                }
            }
            // A failed logo update here throws, unlike the logo write further down, which only
            // logs.
            if (channel.logoChanged && !channelRepository.addChannelLogo(channelId, channel)) {
                throw new IOException("Fail to update channel (ID=" + channelId + ") logo.");
            }
            Log.d("CHANNEL", "Updated channel " + channelRecord.getId());
        }
        // The logo is written for both new and existing channels, through the logo URI of
        // publishedId.
        Uri buildChannelLogoUri = TvContract.buildChannelLogoUri(publishedId);
        try {
            OutputStream openOutputStream = mainActivity.getContentResolver().openOutputStream(buildChannelLogoUri);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
                openOutputStream.flush();
            } catch (Throwable error) {
                if (openOutputStream != null) {
                    try {
                        openOutputStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                // The stream is closed with any close error attached as suppressed, then the error
                // is rethrown. Only IOException and SQLiteException are caught and logged below.
                throw error;
            }
            openOutputStream.close();
        } catch (IOException | SQLiteException e) {
            Log.i("ChannelLogoUtils", "Failed to store the logo to the system content provider.\n", e);
        }
        // Ask for the channel to be shown only while none of the app's channels is browsable
        boolean requestBrowsable = true;
        // channels holds the rows read before publishing, so a just-published channel is not in
        // it, while an updated channel's own browsable flag does count.
        if (!channels.isEmpty()) {
            Iterator browsableIterator = channels.iterator();
            while (browsableIterator.hasNext()) {
                Integer browsable = ((ChannelRecord) browsableIterator.next()).values.getAsInteger("browsable");
                if (browsable != null && browsable.intValue() == 1) {
                    requestBrowsable = false;
                    break;
                }
            }
        }
        // The browsable request is made only on API level 26 or later.
        if (requestBrowsable && Build.VERSION.SDK_INT >= 26) {
            TvContract.requestChannelBrowsable(mainActivity, publishedId);
        }
        // All programs are read, and only those whose channel_id equals publishedId are kept. A
        // missing channel_id becomes -1 and cannot match a published id.
        ArrayList programs = new ArrayList();
        try {
            Cursor allPrograms = mainActivity.getContentResolver().query(ProgramContract.CONTENT_URI, ProgramRecord.PROJECTION, null, null, null);
            if (allPrograms != null) {
                if (allPrograms.moveToFirst()) {
                    do {
                        ProgramSnapshot program = ProgramRecord.fromCursor(allPrograms);
                        Long channelIdValue = program.values.getAsLong("channel_id");
                        long programChannelId = channelIdValue == null ? -1L : channelIdValue.longValue();
                        if (publishedId != programChannelId) {
                            continue;
                        }
                        programs.add(program);
                    } while (allPrograms.moveToNext());
                }
            }
            if (allPrograms != null) {
                allPrograms.close();
            }
        } catch (Exception e) {
            // Only IllegalAccessException is logged; any other exception from the query is
            // rethrown.
            if (!(e instanceof IllegalAccessException)) {
                throw e;
            }
            Log.e("CHANNEL", "Error retrieving preview programs", e);
        }
        // For reversed cards c, b, a the weights come out 10, 20 and 30.
        int weight = 0;
        Object storedProgram = null;
        Iterator cardIterator = orderedCards.iterator();
        while (cardIterator.hasNext()) {
            Favorite.Card card = (Favorite.Card) cardIterator.next();
            // The weight grows by 10 for each card, in orderedCards order.
            weight += 10;
            Iterator programIterator = programs.iterator();
            while (true) {
                if (programIterator.hasNext()) {
                    Object candidateProgram = programIterator.next();
                    // The first stored program whose content_id equals the card id is reused.
                    if (KtUtils.areEqual(((ProgramRecord) candidateProgram).values.getAsString("content_id"), card.id)) {
                        storedProgram = candidateProgram;
                        break;
                    }
                } else {
                    break;
                }
            }
            ProgramRecord programRecord = (ProgramRecord) storedProgram;
            // Seeding from the stored program keeps its other values and, through toContentValues,
            // its identity for the update below.
            ProgramBuilder programBuilder = programRecord == null ? new ProgramBuilder() : new ProgramBuilder(programRecord);
            String backdropPath = card.backdropPath;
            // An image is derived only when the card has none, and it is stored back on the card.
            // With TMDB images on and a backdrop, the w780 base is used; otherwise a poster uses
            // the w500 base, and with neither a fixed placeholder is used. A slash is inserted
            // only when the path lacks one, so "abc.jpg" and "/abc.jpg" give the same URL.
            if (card.image == null) {
                String imageUrl;
                if (backdropPath != null && AppPrefs.useTmdbImages) {
                    String base = "https://imagetmdb.com/t/p/".concat("w780");
                    if (!StringUtils.startsWith(backdropPath, "/")) {
                        base = StringConcat.concat(base, "/");
                    }
                    imageUrl = StringConcat.concat(base, backdropPath);
                } else {
                    String posterPath = card.posterPath;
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
                card.image = imageUrl;
            }
            programBuilder.setPosterArtUri(Uri.parse(card.image));
            programBuilder.setThumbnailUri(Uri.parse(card.image));
            String title = card.title;
            // The filter above guarantees title or name is non-null.
            if (title == null) {
                title = card.name;
            }
            ((ContentValues) programBuilder.values).put("title", title);
            ((ContentValues) programBuilder.values).put("short_description", card.overview);
            ((ContentValues) programBuilder.values).put("content_id", card.id);
            if (card.releaseDate != null) {
                ((ContentValues) programBuilder.values).put("release_date", card.releaseDate);
            }
            // Written after releaseDate, so firstAirDate wins when both are set.
            if (card.firstAirDate != null) {
                ((ContentValues) programBuilder.values).put("release_date", card.firstAirDate);
            }
            boolean useTmdbImages = AppPrefs.useTmdbImages;
            // With TMDB images on, a backdrop replaces the card image even if one was already set,
            // and both URIs are set again. In TvContract, ratio 0 is 16:9 for backdrops and ratio
            // 4 is 2:3 for posters.
            if (useTmdbImages) {
                if (backdropPath != null) {
                    String base = "https://imagetmdb.com/t/p/".concat("w780");
                    if (!StringUtils.startsWith(backdropPath, "/")) {
                        base = StringConcat.concat(base, "/");
                    }
                    card.image = StringConcat.concat(base, backdropPath);
                }
                ((ContentValues) programBuilder.values).put("poster_thumbnail_aspect_ratio", Integer.valueOf(0));
                ((ContentValues) programBuilder.values).put("poster_art_aspect_ratio", Integer.valueOf(0));
                programBuilder.setPosterArtUri(Uri.parse(card.image));
                programBuilder.setThumbnailUri(Uri.parse(card.image));
            } else {
                ((ContentValues) programBuilder.values).put("poster_thumbnail_aspect_ratio", Integer.valueOf(4));
                ((ContentValues) programBuilder.values).put("poster_art_aspect_ratio", Integer.valueOf(4));
            }
            ((ContentValues) programBuilder.values).put("weight", Integer.valueOf(weight));
            ((ContentValues) programBuilder.values).put("channel_id", Long.valueOf(publishedId));
            ((ContentValues) programBuilder.values).put("package_name", "com.example.lampa");
            // Without a media type, a card with originalName counts as "tv" and any other as
            // "movie". A movie card with id 42 links to the app's "movie/42" path.
            String mediaType = card.mediaType;
            if (mediaType == null) {
                mediaType = card.originalName != null ? "tv" : "movie";
            }
            Uri intentUri = Uri.parse("lampa://com.example.lampa/" + (mediaType + "/" + card.id));
            ((ContentValues) programBuilder.values).put("intent_uri", intentUri.toString());
            ((ContentValues) programBuilder.values).put("type", Integer.valueOf(0));
            ProgramRecord updatedProgram = new ProgramRecord(programBuilder);
            try {
                // A new program is inserted and the parsed id is discarded; a revoked permission
                // is only logged. An existing program is updated by its _id, or by -1 when _id is
                // absent.
                if (programRecord == null) {
                    try {
                        ContentUris.parseId(mainActivity.getContentResolver().insert(ProgramContract.CONTENT_URI, updatedProgram.toContentValues()));
                    } catch (SecurityException e) {
                        Log.e("PreviewChannelHelper", "Your app's ability to insert data into the TvProvider may have been revoked.", e);
                    }
                } else {
                    ChannelRepository channelRepository = new ChannelRepository(mainActivity);
                    Long programId = programRecord.values.getAsLong("_id");
                    channelRepository.updateProgram(programId != null ? programId.longValue() : -1L, updatedProgram);
                }
            } catch (IllegalArgumentException e) {
                Log.e("CHANNEL", "Unable to add program: " + updatedProgram.values.getAsString("title"), e);
            }
            // Reset so that a card with no stored program does not reuse the previous card's
            // match.
            storedProgram = null;
        }
    }

    /**
     * Vector drawables are drawn onto an ARGB_8888 bitmap at their intrinsic size, so that size
     * must be positive for createBitmap to succeed. Any other drawable is decoded straight from
     * the resource with BitmapFactory.
     */
    public static Bitmap loadBitmap(MainActivity mainActivity, int resId) {
        Drawable drawable = KtUtils.getDrawable(mainActivity, resId);
        if (drawable instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) drawable;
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
