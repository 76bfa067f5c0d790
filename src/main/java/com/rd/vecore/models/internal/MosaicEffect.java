/*
 * Wraps an SEO in an MGroup and builds a mask blend visual that applies a Gaussian blur or
 * pixelation filter to it between lineFrom and lineTo. The constructor sets up the SEO and the
 * group, createBlendVisual builds the blend visual from the stored type and strength, and release
 * frees all three.
 */
package com.rd.vecore.models.internal;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

public class MosaicEffect {
    private SEO seo;
    private BlendVisualM blendVisual;
    private MGroup group;
    private int lineFrom, lineTo;
    private float value = 0.5f;
    private DewatermarkObject.Type type;

    private MosaicEffect() {
    }

    public MosaicEffect(SEO seo, int lineFrom, int lineTo, DewatermarkObject.Type type, float value) {
        this.seo = seo;
        // The SEO gets a local range from 0 to the window length: lineFrom 1000 and lineTo 3000
        // give 0 to 2000, while the blend visual is placed at 1000 to 3000.
        this.seo.setTimelineRange(0, lineTo - lineFrom);
        group = new MGroup(seo);
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.value = value;
        this.type = type;
    }

    public SEO getSeo() {
        return seo;
    }

    public BlendVisualM getBlendVisual() {
        return blendVisual;
    }

    public BlendVisualM createBlendVisual() {
        // blur selects the Gaussian blur filter and every other type selects pixelation; value
        // becomes the filter's default value.
        VisualFilterConfig filterConfig = new VisualFilterConfig(type == DewatermarkObject.Type.blur ? VisualM.FILTER_TYPE_GAUSSIAN_BLUR : VisualM.FILTER_TYPE_PIXELATION);
        filterConfig.setDefaultValue(value);
        // Each call builds a new blend visual over the group and replaces the stored reference.
        blendVisual = new BlendVisualM(BlendVisualM.BLEND_TYPE_MASK, group);
        blendVisual.setTimelineRange(lineFrom, lineTo);
        blendVisual.setBlendSourceFilterType(filterConfig.getId(), filterConfig.build());
        return blendVisual;
    }

    @Override
    public String toString() {
        return "ExtMosaic{" +
                "hash=" + hashCode() +
                ", mMGroup=" + group +
                ", lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", value=" + value +
                '}';
    }

    /**
     * Frees the group, then the SEO, then the blend visual; the SEO is recycled but its reference
     * is kept.
     */
    public void release() {
        if (group != null) {
            group.clear();
            group = null;
        }
        if (seo != null) {
            seo.recycle();
        }
        if (blendVisual != null) {
            blendVisual.recycle();
            blendVisual = null;
        }
    }
}
