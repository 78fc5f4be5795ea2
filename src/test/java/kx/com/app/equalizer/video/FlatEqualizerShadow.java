/*
 * Shadow for Equalizer that answers two default-parameter queries itself and passes all others on
 * to ShadowEqualizer. A query is recognised by its byte length and by the int parameter id at
 * offset 0, read in native byte order.
 */
package kx.com.app.equalizer.video;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Robolectric's equalizer answers a band level that nobody set with four bytes where the platform
 * gives a short, so Equalizer.getBandLevel fails, and its level range is [0, 0]. This one answers
 * as a fresh platform equalizer does: flat bands (0) within -15 to +15 dB.
 */
@Implements(Equalizer.class)
public class FlatEqualizerShadow extends ShadowEqualizer {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // A band-level query holds 8 bytes, an int parameter id followed by an int band index; the
        // answer is two zero bytes, a short level of 0.
        if (parameter.remaining() == 8
                && parameter.order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_BAND_LEVEL) {
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        }
        // A level-range query holds only the 4-byte parameter id.
        if (parameter.remaining() == 4
                && parameter.order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_LEVEL_RANGE) {
            // The two shorts are the minimum and maximum in millibels, -1500 and 1500; flip sets
            // the limit to 4 and the position to 0 so the reader sees both values.
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                    .putShort((short) -1500).putShort((short) 1500).flip());
        }
        return super.getDefaultParameter(parameter);
    }
}
