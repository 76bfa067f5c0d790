/*
 * Checks the model classes through their native-backed storage. Values are read back by numeric
 * slot through native_getLong, native_getByteArray and native_getArrayData. Serialized blocks are
 * unmarshalled into a Parcel and read field by field, in the order they were written. read, tagged
 * and params decode those blocks, rect unpacks a rectangle slot, state flattens a model into one
 * comparable string, and parcelled round-trips a model through Parcelable. The tests cover clip
 * setup, filter parameters, group placement and change records, output layout, audio effects,
 * copying, and encoder and audio settings.
 */
package com.rd.xpk.editor.modal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.vecore.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    static {
        System.loadLibrary("RdVECore");
    }

    public static Parcel read(byte[] bytes) {
        // The Parcel is set back to position 0 so reads start at the first byte; the caller owns
        // it and must recycle it.
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        p.setDataPosition(0);
        return p;
    }

    private static Object tagged(Parcel p) {
        // A tag of -1 means no value, 1 means an int follows, and any other tag means a float
        // follows.
        int tag = p.readInt();
        return tag == -1 ? null : tag == 1 ? (Object) p.readInt() : (Object) p.readFloat();
    }

    /** One FilterParams entry as "start,end,{key=in/out/interpolation,...},path". */
    static String params(Parcel p) {
        // Reads start and end, then a count of entries, each a key, two tagged values and an int,
        // and finally the path. Every read must follow the written layout, or each later field is
        // misread.
        StringBuilder sb = new StringBuilder(p.readInt() + "," + p.readInt() + ",{");
        for (int n = p.readInt(); n > 0; n--) {
            sb.append(p.readString()).append('=').append(tagged(p)).append('/').append(tagged(p)).append('/').append(p.readInt()).append(';');
        }
        return sb.append("},").append(p.readString()).toString();
    }

    static Rect rect(M m, int slot) {
        return M.longToRect(m.native_getLong(slot));
    }

    /** Everything a model keeps, but its id, handle and (unless withArrays) arrays. */
    static String state(M m, boolean withArrays) {
        // Covers long slots 0 to 24, byte arrays 0, 1, 201 and 202, array slots 0 to 8 element by
        // element when withArrays is set, external properties 1 to 7, and both source paths.
        StringBuilder sb = new StringBuilder(m.getClass().getName());
        for (int k = 0; k < 25; k++) sb.append(',').append(m.native_getLong(k));
        for (int k : new int[]{0, 1, 201, 202}) sb.append(',').append(java.util.Arrays.toString(m.native_getByteArray(k)));
        for (int k = 0; withArrays && k < 9; k++) for (int i = 0; i < m.native_getArrayDataSize(k); i++) sb.append(',').append(m.native_getArrayData(k, i));
        for (int k = 1; k < 8; k++) sb.append(',').append(m.getExternalProperty(k));
        return sb.append(m.getMediaSourcePath(0)).append(m.getMediaSourcePath(1)).toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends M> T parcelled(T m) {
        Parcel p = Parcel.obtain();
        // The copy is built by the class's own creator from position 0; the Parcel is recycled
        // only after the copy has been read.
        p.writeParcelable(m, 0);
        p.setDataPosition(0);
        T copy = p.readParcelable(M.class.getClassLoader());
        p.recycle();
        return copy;
    }

    @Test
    public void describesClips() {
        ImageObject image = new ImageObject("/a.jpg", 0, 1280, 720);
        assertEquals("/a.jpg", image.getMediaSourcePath(0));
        // A duration of 0 reads back as 4000.
        assertEquals(4000, image.getDuration());
        assertEquals(1280, image.getWidth());
        // A speed of 5.5 is refused and 2.5 is accepted.
        assertFalse(image.setSpeed(5.5f));
        assertTrue(image.setSpeed(2.5f));
        assertEquals(2.5f, image.getSpeed(), 0);
        // Each new object gets its own id and native handle.
        assertNotEquals(image.getId(), new ImageObject(1).getId());
        assertNotEquals(image.m_lNativeHandle, new ImageObject(1).m_lNativeHandle);

        ImageObject color = new ImageObject(1000).setMediaSourceColor(0x11223344);
        // The colour is stored lowest byte first, so 0x11223344 becomes 44 33 22 11, and a colour
        // source is 1 wide.
        assertArrayEquals(new byte[]{0x44, 0x33, 0x22, 0x11}, color.native_getByteArray(0));
        assertEquals(1, color.getWidth());
        ImageObject raw = new ImageObject(7, new byte[]{1, 2}, 2, 1);
        // The raw constructor stores its first int lowest byte first in byte array 0 and the data
        // in byte array 1.
        assertArrayEquals(new byte[]{7, 0, 0, 0}, raw.native_getByteArray(0));
        assertArrayEquals(new byte[]{1, 2}, raw.native_getByteArray(1));

        VideoObject video = new VideoObject("/v.mp4", 10000, 1920, 1080, true);
        assertTrue(video.setSpeed(2));
        // At speed 2 the 10000 video lasts 5000.
        assertEquals(5000, video.getDuration());
        assertFalse(video.setAudioType(3));
        assertTrue(video.setAudioType(1));
        video.setAngle(-135);
        assertEquals(1, video.getAudioType());
        // Audio type 3 is refused, and an angle of -135 reads back as -90.
        assertEquals(-90, video.getAngle());
        video.setShowAngle(0, 0, new PointF(0.2f, 0.3f));
        assertEquals(new PointF(0.2f, 0.3f), video.getShowAnchorPoint());
        video.rebuild(false);
        video.setVisibility(false);
        assertNotNull(video.rebuildOpList.toBytes(false));
        assertEquals(1080, video.getWidth());
        video.setAudioFilterType(3);
        assertEquals(3, video.getAudioFilterType());
        video.setAudioFadeInOut(100, 70000);
        // Slot 9 holds the 100 fade-in in its upper 32 bits. A 70000 fade-out, longer than the
        // 10000 clip, leaves 0 in the upper bits of slot 10.
        assertEquals(100, video.native_getLong(9) >> 32);
        assertEquals(0, video.native_getLong(10) >> 32);

        AudioObject audio = new AudioObject("/a.mp3", 8000);
        // A new audio object defaults to mix factor 75 and the dubbing type.
        assertEquals(75, audio.getMixFactor());
        assertEquals(AudioObject.AUDIO_TYPE_DUBBING, audio.getAudioType());
        // Speed 0.2 is refused; at 4 the 8000 audio lasts 2000.
        assertFalse(audio.setSpeed(0.2f));
        assertTrue(audio.setSpeed(4));
        assertEquals(2000, audio.getDuration());
        // setFadeInOut returns the same object for chaining, and the 300 fade-in lands in integer
        // slot 9.
        assertEquals(audio, audio.setFadeInOut(300, 400));
        assertEquals(300, audio.native_getInteger(9));

        SEO seo = new SEO("/f0.png", 100, 100);
        assertTrue(seo.addMediaFilePath(1, "/f1.png"));
        assertEquals(-1, seo.getExternalProperty(6));
        assertTrue(seo.isBlendEnabled());

        ParticleEffect particle = new ParticleEffect("/p.pfv").setPostion(0.5f, 0.25f);
        // The position is scaled by 10000 and stored in slot 14 as a one-unit rectangle: (0.5,
        // 0.25) gives 5000, 2500.
        assertEquals(new Rect(5000, 2500, 5001, 2501), rect(particle, 14));
        try {
            // Particle effects reject filter types with a RuntimeException.
            particle.addFilterType(1);
            fail();
        } catch (RuntimeException expected) {
        }

        BlendVisualM mask = new BlendVisualM("/m.mp4", 1000, 640, 480, BlendVisualM.BLEND_TYPE_MASK, null);
        // A mask blend keeps its blend type in the low half of external property 6 and
        // BLEND_MASK_TYPE_LR in the high 32 bits, and its path at source index 1.
        assertEquals(BlendVisualM.BLEND_TYPE_MASK | (long) BlendVisualM.BLEND_MASK_TYPE_LR << 32, mask.getExternalProperty(6));
        assertEquals("/m.mp4", mask.getMediaSourcePath(1));
        try {
            // A screen blend with a null path throws IllegalArgumentException.
            new BlendVisualM(null, 1000, 640, 480, BlendVisualM.BLEND_TYPE_SCREEN, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        final List<Float> drawn = new ArrayList<>();
        CustomDrawM custom = new CustomDrawM(2000) {
            @Override
            public void draw(Canvas canvas, float time) {
                drawn.add(time);
            }
        };
        // onDraw passes milliseconds to draw as seconds, so 2500 becomes 2.5.
        custom.onDraw(null, 2500);
        assertEquals(2.5f, drawn.get(0), 0);
        // Byte array 0 holds the model's id as a little-endian int.
        assertEquals(custom.getId(), java.nio.ByteBuffer.wrap(custom.native_getByteArray(0)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        assertTrue(custom.existsFlag(2));
        // The clone keeps the anonymous draw override, so its onDraw(1000) adds 1.0 to the same
        // list.
        M copy = custom.clone();
        assertTrue(copy instanceof CustomDrawM);
        ((CustomDrawM) copy).onDraw(null, 1000);
        assertEquals(1f, drawn.get(1), 0);
    }

    @Test
    public void filtersWriteTheirParameters() {
        ImageObject image = new ImageObject(1000);
        // Custom id 600 writes each put as its own block, with in and out both equal to the value,
        // and the 600 written between the blocks. getFilterType still reads 0.
        image.setFilterType(600, new VisualM.FilterParams().put("brightness", 0.5f).put("x", 1));
        Parcel p = read(image.native_getByteArray(201));
        assertEquals("0,0,{brightness=0.5/0.5/0;},null", params(p));
        assertEquals(600, p.readInt());
        assertEquals("0,0,{x=1/1/0;},null", params(p));
        assertEquals(0, image.getFilterType());

        // FilterParams(0.5f) is stored under the key default.
        image.setFilterType(VisualM.FILTER_TYPE_GRAY, new VisualM.FilterParams(0.5f).put(VisualM.FilterParams.KEY_PATH_LOOKUP, "/l.png"));
        image.addFilterType(2);
        image.addShowQuad2AndTime(new PointQuad(new PointF(), new PointF(1, 0), new PointF(0, 1), new PointF(-1, 1)), 100);
        image.addFilterTypeFinished();
        // After addFilterTypeFinished the blocks read back in write order: gray parameters, 65555,
        // the same parameters, filter 2, an empty block, 65556.
        p = read(image.native_getByteArray(201));
        assertEquals("0,0,{default=0.5/0.5/0;},/l.png", params(p));
        assertEquals(65555, p.readInt());
        assertEquals("0,0,{default=0.5/0.5/0;},/l.png", params(p));
        assertEquals(2, p.readInt());
        assertEquals("0,0,{},null", params(p));
        assertEquals(65556, p.readInt());
        assertEquals(VisualM.FILTER_TYPE_GRAY, image.getFilterType());
        assertEquals(0x40000000L | 100000, image.native_getArrayData(5, 3) & 0xFFFFFFFFL);

        // The background filter starts as dark with 45 in the high 32 bits. Gaussian blur with NaN
        // keeps the 45, gray is refused, and once the background is hidden even dark is refused.
        assertEquals(VisualM.FILTER_TYPE_DARK | 45L << 32, image.getExternalProperty(4));
        assertTrue(image.setBackgroundFilterType(VisualM.FILTER_TYPE_GAUSSIAN_BLUR, Float.NaN));
        assertEquals(VisualM.FILTER_TYPE_GAUSSIAN_BLUR | 45L << 32, image.getExternalProperty(4));
        assertFalse(image.setBackgroundFilterType(VisualM.FILTER_TYPE_GRAY, 0.5f));
        image.setBackgroundVisiable(false);
        assertFalse(image.setBackgroundFilterType(VisualM.FILTER_TYPE_DARK, 0.5f));

        // A blend-source filter is accepted for a mask over a group and for chroma key, but not
        // for a plain path blend. For chroma key the path is at source index 1, and array slot 2
        // index 1 becomes non-zero.
        assertTrue(new BlendVisualM(BlendVisualM.BLEND_TYPE_MASK, new MGroup(new ImageObject(1000))).setBlendSourceFilterType(1));
        assertFalse(new BlendVisualM("/m.mp4", 1000, 640, 480).setBlendSourceFilterType(1));
        BlendVisualM keyed = new BlendVisualM(BlendVisualM.BLEND_TYPE_CHROMA_KEY, "/k.mp4");
        assertEquals("/k.mp4", keyed.getMediaSourcePath(1));
        assertTrue(keyed.setBlendSourceFilterType(1));
        assertNotEquals(0, keyed.native_getArrayData(2, 1));
    }

    @Test
    public void groupPlacesChildrenBackToBackAndRecordsChanges() {
        ImageObject a = new ImageObject(1000), b = new ImageObject("/b.jpg", 500, 1280, 720), c = new ImageObject(200);
        // b follows a's 1000, so it runs from 1000 to 1500 and the group lasts 1500. Array slot 7
        // holds the child handles, each child's slot 2 points back to the group, and the ratio
        // matches b's 1280x720.
        MGroup group = new MGroup(a, b);
        assertEquals(1000, b.getTimelineFrom());
        assertEquals(1500, b.getTimelineTo());
        assertEquals(1500, group.getDuration());
        assertEquals(b.m_lNativeHandle, group.native_getArrayData(7, 1));
        assertEquals(group.m_lNativeHandle, a.native_getArrayData(2, 0));
        assertEquals(16 / 9f, group.getDisAspectRatio(0), 0.001f);

        // addChild(c, a) puts c right after a at index 1. Adding c again, or another object
        // carrying a's id, is refused.
        assertTrue(group.addChild(c, a));
        assertSame(c, group.getChildAt(1));
        assertFalse(group.addChild(c));
        ImageObject twin = new ImageObject(1000);
        twin.setId(a.getId());
        assertFalse(group.addChild(twin));
        // Removing c, which was added and removed since the last rebuild, leaves no record.
        // Removing a records ints 0, 1, 5 and a long of 5 combined with a's id shifted 16 bits.
        assertTrue(group.removeChild(c));
        assertNull(group.rebuildOpList.toBytes(false));
        assertTrue(group.removeChild(a));
        Parcel p = read(group.rebuildOpList.toBytes(false));
        assertEquals(0, p.readInt());
        assertEquals(1, p.readInt());
        assertEquals(5, p.readInt());
        assertEquals(5 | (long) a.getId() << 16, p.readLong());
        // Slot 8 holds 2 entries until rebuild(true) clears it, and a's back-link drops to 0.
        assertEquals(2, group.native_getArrayDataSize(8));
        assertEquals(0, group.rebuild(true).native_getArrayDataSize(8));
        assertEquals(0, a.native_getArrayData(2, 0));

        MGroup two = new MGroup(new ImageObject("/a.jpg", 1, 720, 1280), new ImageObject("/b.jpg", 1, 1280, 720));
        // The first sized child, 720x1280, sets the ratio until setDisAspectRatio overrides it.
        assertEquals(720 / 1280f, two.getDisAspectRatio(0), 0.001f);
        two.setDisAspectRatio(1);
        assertEquals(1, two.getDisAspectRatio(0), 0);
    }

    @Test
    public void laysOutForTheOutputSize() {
        ImageObject fit = new ImageObject("/a.jpg", 1000, 1280, 720);
        // Fit keeps 1280x720 proportions in 720x720: 720 by 405, centred at top 157 (157 + 405 =
        // 562).
        fit.applyOutputRectangle(720, 720, null);
        assertEquals(new Rect(0, 157, 720, 562), rect(fit, 14));
        ImageObject fill = new ImageObject("/a.jpg", 1000, 1280, 720);
        // Layout mode 2 fills instead: a height of 720 gives a width of 1280, centred from -280 to
        // 1000.
        fill.setLayoutMode(2);
        fill.applyOutputRectangle(720, 720, null);
        assertEquals(new Rect(-280, 0, 1000, 720), rect(fill, 14));
        ImageObject zoom = new ImageObject("/a.jpg", 1000, 720, 720);
        // The default zoom keeps the start rectangle full and grows the end rectangle by 18 on
        // each side, 756 wide, which is 1.05 times 720.
        zoom.setDefaultZoomAnimation(true);
        zoom.applyOutputRectangle(720, 720, null);
        assertEquals(new Rect(0, 0, 720, 720), rect(zoom, 14));
        assertEquals(new Rect(-18, -18, 738, 738), rect(zoom, 15));

        // Effect rectangles are fractions of the output: 0.5 by 0.5 of 1280x720 gives 640x360 in
        // slot 14, and the end rectangle is the full output. The added 0.5 by 1 clip becomes
        // 640x720 in array slot 0, with its time 200 in array slot 1.
        AnimationEffects effect = new AnimationEffects(1000, M.AnimationType.MO_ANIMATION_TYPE_MOVE, 0, 1000,
                new RectF(0, 0, 0.5f, 0.5f), null);
        effect.addClipTime(new RectF(0, 0, 0.5f, 1), 200);
        effect.applyOutputRectangle(1280, 720, null);
        assertEquals(new Rect(0, 0, 640, 360), rect(effect, 14));
        assertEquals(new Rect(0, 0, 1280, 720), rect(effect, 15));
        assertEquals(new Rect(0, 0, 640, 720), M.longToRect(effect.native_getArrayData(0, 0)));
        assertEquals(200, effect.native_getArrayData(1, 0));

        ImageObject child = new ImageObject("/a.jpg", 1000, 1280, 720);
        MGroup group = new MGroup(child);
        // Laying out the group places its child as if it stood alone and makes the group 720 wide.
        group.applyOutputRectangle(720, 720, null);
        assertEquals(new Rect(0, 157, 720, 562), rect(child, 14));
        assertEquals(720, group.getWidth());
    }

    @Test
    public void audioEffectsAndCadence() {
        AudioObject audio = new AudioObject("/a.mp3", 8000);
        // The params block holds three doubles, then the tap count and each tap's two floats, then
        // 0 and -1 as the last values.
        audio.setAudioFilterType(3, new AudioObject.EffectParams(1.5, 1, 1)
                .setEchoParam(new AudioObject.EffectParams.EchoTap[]{new AudioObject.EffectParams.EchoTap(0.1f, 0.5f)}));
        assertEquals(3, audio.getAudioFilterType());
        Parcel p = read(audio.native_getByteArray(202));
        assertEquals(1.5, p.readDouble(), 0);
        p.readDouble();
        p.readDouble();
        assertEquals(1, p.readInt());
        assertEquals(0.1f, p.readFloat(), 0);
        assertEquals(0.5f, p.readFloat(), 0);
        assertEquals(0, p.readInt());
        assertEquals(-1, p.readInt());
        assertEquals(p.dataSize(), p.dataPosition());
        audio.setAudioFilterType(0, new AudioObject.EffectParams().setSoxOption(new AudioObject.EffectParams.SoxOption("reverb", "50")));
        p = read(audio.native_getByteArray(202));
        // With a sox option, the block past byte 32 holds a count of 1, two ints, then the option
        // name.
        p.setDataPosition(32);
        assertEquals(1, p.readInt());
        p.readInt();
        p.readInt();
        assertEquals("reverb", p.readString());
        // Filter 0 without params removes the block entirely.
        audio.setAudioFilterType(0);
        assertNull(audio.native_getByteArray(202));

        // getCadenceTime reads byte array 4096 as a count followed by float seconds and truncates
        // each to milliseconds: 0.5 gives 500 and 1.2345 gives 1234. Without such data it returns
        // null.
        assertNull(audio.getCadenceTime(1));
        final Parcel reply = Parcel.obtain();
        reply.writeInt(2);
        reply.writeFloat(0.5f);
        reply.writeFloat(1.2345f);
        AudioObject beats = new AudioObject("/a.mp3", 8000) {
            @Override
            protected byte[] native_getByteArray(int key) {
                return key == 4096 ? reply.marshall() : super.native_getByteArray(key);
            }
        };
        assertArrayEquals(new int[]{500, 1234}, beats.getCadenceTime(1));
    }

    @Test
    public void parcelsAndClonesKeepEveryModel() {
        VideoObject video = new VideoObject("/v.mp4", 10000, 1920, 1080, true);
        video.addClipTime(new Rect(1, 2, 3, 4), 500);
        video.setFilterType(2);
        video.setTimeRange(1000, 3000);
        video.setTimelineRange(100, 2100);
        video.setShowAngle(-30, 45, new PointF(0.25f, 0.75f));
        SEO seo = new SEO("/f0.png", 100, 100);
        seo.setRepeatEndIndex(3);
        AnimationEffects effect = new AnimationEffects(VisualM.FILTER_TYPE_GRAY, new VisualM.FilterParams(0.5f));
        effect.addClipTime(new RectF(0, 0, 1, 1), 10);
        BlendVisualM blend = new BlendVisualM(BlendVisualM.BLEND_TYPE_MASK, new MGroup(new ImageObject(1000)));
        ParticleEffect particle = new ParticleEffect("/p.pfv").enableEmit(true);
        MGroup group = new MGroup(new ImageObject(300), new ImageObject(400));
        M[] models = {new ImageObject(1000).setMediaSourceColor(0xff00ff00), video, seo, effect,
                new AudioObject("/a.mp3", 8000).setFadeInOut(10, 20), blend, particle, group};
        // A parcelled copy matches the state without arrays and keeps the id. A clone, checked for
        // every model but effects and groups, matches the arrays too but gets a new id.
        for (M m : models) {
            M copy = parcelled(m);
            assertEquals(state(m, false), state(copy, false));
            assertEquals(m.getId(), copy.getId());
            if (!(m instanceof AnimationEffects || m instanceof MGroup)) {
                M clone = m.clone();
                assertEquals(state(m, true), state(clone, true));
                assertNotEquals(m.getId(), clone.getId());
            }
        }
        // The copy keeps the clip entry, the start angle, the anchor and a duration of 2000, which
        // is the span of both ranges set above.
        VideoObject videoCopy = (VideoObject) parcelled(video);
        assertEquals(1, videoCopy.getClipListSize());
        assertEquals(new RectF(1, 2, 3, 4), videoCopy.getClipTime(0).rectClip);
        assertEquals(-30, videoCopy.getShowAngleStart());
        assertEquals(0.25f, videoCopy.getShowAnchorPoint().x, 0);
        assertEquals(2000, videoCopy.getDuration());
        assertEquals(1, ((AnimationEffects) parcelled(effect)).getClipListSize());
        assertEquals(2, ((MGroup) parcelled(group)).getChildCount());
        assertEquals(400, ((MGroup) group.clone()).getChildAt(1).getDuration());
        assertEquals(1, ((BlendVisualM) parcelled(blend)).getMixGroup().getChildCount());
        // A clone shares the original's mix group. A parcelled copy rebuilds its group and stores
        // that group's handle at array slot 2 index 2.
        BlendVisualM blendCopy = (BlendVisualM) blend.clone(), blendParcelled = parcelled(blend);
        assertTrue(blendCopy.setBlendSourceFilterType(1) && blendCopy.getMixGroup() == blend.getMixGroup());
        assertEquals(blendParcelled.getMixGroup().m_lNativeHandle, blendParcelled.native_getArrayData(2, 2));
    }

    @Test
    public void encoderAndAudioSettings() {
        // The high-quality profile starts at 2*1024*1024 with hardware encoding on.
        EncoderConfig config = EncoderConfig.getProfileConfig(EncoderConfig.PROFILE_HIGH_QUALITY, false);
        assertEquals(2 * 1024 * 1024, config.getVideoEncodingBitRate());
        assertTrue(config.HWEncoderEnabled());
        config.setVideoSize(1280, 721);
        config.setPreviewVideoSize(0, 0);
        config.setVideoFrameRate(60);
        // With preview size 0, a 1280x721 size and 60 fps, correctConfiguration settles on
        // 480x270, 512*1024 and 30 fps.
        config.correctConfiguration();
        assertArrayEquals(new int[]{480, 270, 512 * 1024, 30}, new int[]{config.getVideoWidth(), config.getVideoHeight(),
                config.getVideoEncodingBitRate(), config.getVideoFrameRate()});
        config.setKeyFrameTime(0);
        assertEquals(0, config.getKeyFrameTime());
        // H.265 is accepted and shows as 5 at configuration index 12. Export quality 150 is
        // clamped to 100.
        assertTrue(config.setEncoderType(EncoderConfig.CODER_TYPE_H265));
        assertEquals(5, config.getConfiguration()[12]);
        config.setExportQuality(150);
        assertEquals(100, config.getExportQuality());

        AudioConfig audio = new AudioConfig();
        assertArrayEquals(new int[]{44100, 2, 100, 0, 128 * 1024, 16, 192}, audio.getConfiguration());
        // Setting 0 channels still counts as valid; only setInvalidConfig makes the configuration
        // invalid.
        audio.setNumChannels(0);
        assertTrue(audio.isValid());
        audio.setInvalidConfig();
        assertFalse(audio.isValid());
    }
}
