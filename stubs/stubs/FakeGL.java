// Stand-in for the GL renderer (OpenGL ES 2.0, which a desktop JVM has not): GL20 and GL10 proxies that draw
// nothing and answer just enough for libGDX's shaders, textures, meshes and batches to be built and used.
package stubs;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

public final class FakeGL {
    private static final AtomicInteger ids = new AtomicInteger();

    /** A GL20 whose shaders compile and link, whose glGen and glCreate calls give fresh ids. */
    public static GL20 gl20() {
        return (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer)args[1];
                ((IntBuffer)args[2]).put(0, pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
            } else if (name.equals("glGetIntegerv")) {
                int pname = (Integer)args[0];
                ((IntBuffer)args[1]).put(0, pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
            } else if ((name.startsWith("glGen") && !name.equals("glGenerateMipmap")) || name.startsWith("glCreate")) {
                if (method.getReturnType() == int.class) return ids.incrementAndGet();
                IntBuffer out = (IntBuffer)args[1];
                for (int i = 0; i < (Integer)args[0]; i++)
                    out.put(out.position() + i, ids.incrementAndGet());
            } else if (name.equals("glCheckFramebufferStatus")) {
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            } else if (name.equals("glGetString")) {
                return (Integer)args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
            }
            return defaultValue(method.getReturnType());
        });
    }

    /** A GL10 that does nothing, for AndroidGraphics.onSurfaceChanged. */
    public static GL10 gl10() {
        return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> defaultValue(method.getReturnType()));
    }

    private static Object defaultValue(Class<?> type) {
        return type == int.class ? 0 : type == boolean.class ? false : type == String.class ? "" : null;
    }
}
