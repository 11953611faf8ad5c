package filters;

import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A GPUImage filter made from vertex and fragment shader source, or wrapping one of GPUImage's
 * own filters.
 */
public class ShaderFilter extends GPUImageFilterGroup {

    public ShaderFilter(String vertexShader, String fragmentShader) {
        this(new GPUImageFilter(vertexShader, fragmentShader));
    }

    public ShaderFilter(GPUImageFilter filter) {
        super(Collections.singletonList(filter));
    }

    public GPUImageFilter getFilter() {
        return getFilters().get(0);
    }
}
