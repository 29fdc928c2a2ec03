/*
 * Maps the whole file behind a content URI into memory, read-only, through the content resolver.
 * Any failure returns null.
 */
package io;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Maps a content file into memory; null when it cannot be opened. */
public final class FileMapper {
    private FileMapper() {
    }

    public static MappedByteBuffer mmap(Context context, Uri uri) {
        // Try-with-resources closes the stream and the descriptor after mapping; the mapping stays
        // valid after its channel closes. A null descriptor throws inside the try and so also
        // returns null.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null);
                FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            FileChannel channel = in.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (Exception e) {
            return null;
        }
    }
}
