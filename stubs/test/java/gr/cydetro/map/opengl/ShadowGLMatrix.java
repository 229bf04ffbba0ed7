// Stand-in for VTM's native GLMatrix under Robolectric (VTM's native library vtm-jni has no
// Linux build): keeps the 4x4 matrix (column-major, as OpenGL) in a float[16] and does the
// matrix math in Java. VTM's static helpers (frustumM, invertM, lookAt, orthoM) are plain Java
// already and run unshadowed.
package gr.cydetro.map.opengl;

import android.opengl.Matrix;

import org.oscim.renderer.GLMatrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(GLMatrix.class)
public class ShadowGLMatrix {

    private final float[] m = new float[16]; // zeroed, like the native calloc

    private static float[] of(GLMatrix other) {
        return ((ShadowGLMatrix) Shadow.extract(other)).m;
    }

    // Skips the native alloc()/getBuffer(); pointer stays 0 so finalize() frees nothing.
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void set(float[] src) {
        check(src != null && src.length == 16);
        System.arraycopy(src, 0, m, 0, 16);
    }

    @Implementation
    protected void get(float[] dst) {
        check(dst != null && dst.length == 16);
        System.arraycopy(m, 0, dst, 0, 16);
    }

    @Implementation
    protected void copy(GLMatrix other) {
        System.arraycopy(of(other), 0, m, 0, 16);
    }

    @Implementation
    protected void prj(float[] vec3) {
        check(vec3 != null && vec3.length >= 3);
        prj3(vec3, 0);
    }

    @Implementation
    protected void prj3D(float[] vec3, int offset, int count) {
        check(vec3 != null && offset >= 0 && (offset + count) * 3 <= vec3.length);
        for (int i = offset; i < offset + count; i++)
            prj3(vec3, i * 3);
    }

    @Implementation
    protected void prj2D(float[] vec2, int offset, int count) {
        check(vec2 != null && offset >= 0 && (offset + count) * 2 <= vec2.length);
        prj2(vec2, offset * 2, vec2, offset * 2, count);
    }

    @Implementation
    protected void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int count) {
        check(src != null && srcOffset >= 0 && (srcOffset + count) * 2 <= src.length);
        prj2(src, srcOffset * 2, dst, dstOffset * 2, count);
    }

    @Implementation
    protected void multiplyRhs(GLMatrix rhs) {
        mul(m, of(rhs));
    }

    @Implementation
    protected void multiplyLhs(GLMatrix lhs) {
        mul(of(lhs), m);
    }

    @Implementation
    protected void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        mul(of(lhs), of(rhs));
    }

    @Implementation
    protected void transposeM(GLMatrix mat) {
        float[] t = new float[16];
        Matrix.transposeM(t, 0, of(mat), 0);
        System.arraycopy(t, 0, m, 0, 16);
    }

    @Implementation
    protected void setRotation(float a, float x, float y, float z) {
        Matrix.setRotateM(m, 0, a, x, y, z);
    }

    @Implementation
    protected void setTranslation(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    @Implementation
    protected void setScale(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    @Implementation
    protected void setTransScale(float tx, float ty, float scale) {
        Matrix.setIdentityM(m, 0);
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    // GL upload: nothing draws under Robolectric.
    @Implementation
    protected void setAsUniform(int location) {
    }

    @Implementation
    protected void setValue(int pos, float value) {
        m[pos] = value;
    }

    // As VTM's jni code: scale the z row by a small factor (like glPolygonOffset).
    @Implementation
    protected void addDepthOffset(int delta) {
        m[10] *= 1.0f + delta / (float) (1 << 11);
    }

    @Implementation
    protected void setIdentity() {
        Matrix.setIdentityM(m, 0);
    }

    /** m = lhs * rhs (safe when m is lhs or rhs). */
    private void mul(float[] lhs, float[] rhs) {
        float[] r = new float[16];
        Matrix.multiplyMM(r, 0, lhs, 0, rhs, 0);
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** Projects the 3D point at v[i..i+2] in place: multiply by m, divide by w. */
    private void prj3(float[] v, int i) {
        float x = v[i], y = v[i + 1], z = v[i + 2];
        float w = 1f / (m[3] * x + m[7] * y + m[11] * z + m[15]);
        v[i] = (m[0] * x + m[4] * y + m[8] * z + m[12]) * w;
        v[i + 1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) * w;
        v[i + 2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) * w;
    }

    /** Projects count 2D points (z = 0) from src[s..] to dst[d..], dividing by w. */
    private void prj2(float[] src, int s, float[] dst, int d, int count) {
        for (int k = 0; k < count; k++, s += 2, d += 2) {
            float x = src[s], y = src[s + 1];
            float w = 1f / (m[3] * x + m[7] * y + m[15]);
            dst[d] = (m[0] * x + m[4] * y + m[12]) * w;
            dst[d + 1] = (m[1] * x + m[5] * y + m[13]) * w;
        }
    }

    private static void check(boolean ok) {
        if (!ok)
            throw new IllegalArgumentException("Bad Array!");
    }
}
