package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImage filter made from vertex and fragment shader source.
 */
public class ShaderFilter extends GPUImageFilter {

    public ShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
