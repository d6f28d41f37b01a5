/*
 * Loads baked triangle meshes from gzipped little-endian resources, with an optional gzipped JSON
 * rig, caches them by name and draws them through Minecraft vertex consumers. Each vertex is eight
 * floats: position, normal, a tone factor and a material id. Colours come from a small per-mesh
 * cache keyed by tint and dim. drawInternal transforms every vertex on the CPU with the pose
 * matrix or a per-part rig matrix. Opaque BufferBuilder draws are packed into one shared scratch
 * buffer and sent in bulk, and drawCached can replay those bytes per entity once the same pose
 * signature is seen twice in a row.
 */
package com.zensazo.client;

import com.zensazo.BattleProfile;
import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

/** Renders one baked triangle mesh with per-vertex tone and material colours, without UV maps. */
public final class SculptMesh {
    /**
     * Meshes by resource name, filled lazily by get and emptied only by clear.
     */
    private static final Map<String, SculptMesh> CACHE = new HashMap<>();
    private static final ResourceLocation WHITE = new ResourceLocation("zensazo", "textures/entity/sculpt_white.png");
    /**
     * Running totals of draw time and draw count, added to only when PROFILE is on.
     */
    public static long profileNanos; public static long profileDraws;
    /**
     * Both flags are read from system properties once, when the class loads.
     */
    private static final boolean LEGACY = Boolean.getBoolean("zensazo.legacyRenderer");
    private static final boolean PROFILE = Boolean.getBoolean("zensazo.performanceCheck") || BattleProfile.ENABLED;
    private final float[] vertices;
    /**
     * Shared packing buffer for every bulk draw. It grows but never shrinks, and its bytes are
     * overwritten by the next bulk draw of any mesh.
     */
    private static ByteBuffer scratch = BufferUtils.createByteBuffer(64 * 1024);
    private record PoseKey(SculptMesh mesh, int entity) {}
    private record PoseCache(float[] signature, ByteBuffer vertices) {}
    /**
     * Access-ordered, so the iterator's first entry is the least recently used one, which eviction
     * in drawInternal relies on.
     */
    private static final LinkedHashMap<PoseKey, PoseCache> POSED = new LinkedHashMap<>(128, .75f, true);
    /**
     * posedBytes counts only stored vertex bytes, not signatures.
     */
    private static int posedBytes; private static final int POSED_LIMIT = 128 * 1024 * 1024;
    /**
     * Per-mesh LRU of colour arrays; inserting a 13th key drops the least recently used.
     */
    private final Map<Long, float[]> colorCache = new LinkedHashMap<Long, float[]>(8, .75f, true) { protected boolean removeEldestEntry(Map.Entry<Long, float[]> e) { return size() > 12; } };
    private float[] colors(int color, float dim) {
        // The key packs dim's float bits into the high 32 bits and the tint's RGB into the low 24,
        // so tints that differ only in alpha share an entry.
        long key = ((long)Float.floatToIntBits(dim) << 32) | (color & 0xFFFFFF); float[] r = colorCache.get(key); if (r != null) return r;
        // Three colour floats per vertex; j indexes them as vertex index times 3.
        r = new float[vertices.length / 8 * 3]; float bR=((color>>16)&255)/255f,bG=((color>>8)&255)/255f,bB=(color&255)/255f;
        // Material 0, or any id other than 1 to 4, keeps the tint; ids 1 to 4 replace it with
        // fixed colours. The tone float scales the colour by dim.
        for (int i=0,j=0;i<vertices.length;i+=8,j+=3) { int m=(int)vertices[i+7]; float t=vertices[i+6]*dim,pr=bR,pg=bG,pb=bB;
            if (m == 1) { pr = 1f; pg = 1f; pb = .95f; } else if (m == 2) { pr = .075f; pg = .14f; pb = .25f; }
            else if (m == 3) { pr = .76f; pg = .13f; pb = .10f; } else if (m == 4) { pr = .09f; pg = .10f; pb = .09f; }
            // Adds a fixed-direction highlight: the dot of the stored normal with (-.25, .7,
            // -.55), raised to the 18th power. A dot of 1 adds .13; a dot of .9 adds about .02.
            float d=Math.max(0,vertices[i+3]*-.25f+vertices[i+4]*.7f+vertices[i+5]*-.55f); float s=(float)Math.pow(d,18)*0.13f;
            // Only the upper bound is clamped, so bytes packed later never exceed 255.
            r[j]=Math.min(1,pr*t+s); r[j+1]=Math.min(1,pg*t+s); r[j+2]=Math.min(1,pb*t+s);
        }
        colorCache.put(key, r); return r;
    }
    /** Optional rig assigning each face to one of its parts. */
    private Rig rig;
    /**
     * motion is filled only for parts whose name starts with "belt_".
     */
    public static final class Part { public String name; public float[] pivot, motion; }
    /**
     * faces holds one part index per triangle; load checks its length and range.
     */
    private static final class Rig { Part[] parts; int[] faces; }
    /**
     * A null result hides every face of that part.
     */
    @FunctionalInterface public interface RigPose { Matrix4f transform(Part part); }
    /**
     * Centre and largest extent of the axis-aligned bounding box, in model units.
     */
    public final float centerX, centerY, centerZ, span;

    private float minX, minY, minZ, maxX, maxY, maxZ;

    private SculptMesh(float[] vertices) {
        this.vertices = vertices;
        float lx = Float.MAX_VALUE, ly = lx, lz = lx, hx = -lx, hy = -lx, hz = -lx;
        // load rejects a zero count, so at least one vertex is always present and the bounds are
        // finite.
        for (int i = 0; i < vertices.length; i += 8) { lx = Math.min(lx, vertices[i]); hx = Math.max(hx, vertices[i]); ly = Math.min(ly, vertices[i + 1]); hy = Math.max(hy, vertices[i + 1]); lz = Math.min(lz, vertices[i + 2]); hz = Math.max(hz, vertices[i + 2]); }
        centerX = (lx + hx) / 2f; centerY = (ly + hy) / 2f; centerZ = (lz + hz) / 2f;
        span = Math.max(Math.max(hx - lx, hy - ly), hz - lz);
        minX = lx; minY = ly; minZ = lz; maxX = hx; maxY = hy; maxZ = hz;
    }
    /**
     * Drops loaded meshes and posed vertex bytes; per-mesh colour caches go with their meshes.
     */
    public static void clear() { CACHE.clear(); POSED.clear(); posedBytes = 0; }

    /** Scale that fits the rotated bounding box into the given width and height. */
    public float previewScale(float width, float height, float yaw, float pitch) {
        // transformPosition applies the yaw rotation first, then the pitch rotation, to each of
        // the eight box corners around the centre.
        Matrix4f transform = new Matrix4f().rotateX((float)Math.toRadians(pitch)).rotateY((float)Math.toRadians(yaw));
        float lx = Float.MAX_VALUE, ly = lx, hx = -lx, hy = -lx;
        for (float x : new float[] {minX, maxX}) for (float y : new float[] {minY, maxY}) for (float z : new float[] {minZ, maxZ}) {
            Vector3f n = transform.transformPosition(new Vector3f(x - centerX, y - centerY, z - centerZ));
            lx = Math.min(lx, n.x); hx = Math.max(hx, n.x); ly = Math.min(ly, n.y); hy = Math.max(hy, n.y);
        }
        // The extents are floored at .01 to avoid dividing by zero. A box 2 wide and 4 high at yaw
        // and pitch 0 in a 100 by 100 area gives min(50, 25) = 25.
        return Math.min(width / Math.max(.01f, hx - lx), height / Math.max(.01f, hy - ly));
    }

    /**
     * If load throws, computeIfAbsent stores nothing, so a later call tries again.
     */
    public static SculptMesh get(String name) { return CACHE.computeIfAbsent(name, SculptMesh::load); }

    private static SculptMesh load(String name) {
        // The file is an int triangle count followed by that many triangles of three vertices,
        // each with eight little-endian floats.
        try (InputStream input = Minecraft.m_91087_().m_91098_().m_215595_(new ResourceLocation("zensazo", "sculpts/" + name + ".ammesh"));
             GZIPInputStream gzip = new GZIPInputStream(input)) {
            ByteBuffer b=ByteBuffer.wrap(gzip.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN); int n=b.getInt();
            // Example: 10 triangles need exactly 10*3*8*4 = 960 bytes after the count; any
            // trailing or missing byte fails.
            if(n<1||n>100000||b.remaining()!=n*3*8*4)throw new IOException("Invalid sculpt count: "+name);
            float[] v=new float[n*24]; b.asFloatBuffer().get(v); for(float f:v)if(!Float.isFinite(f))throw new IOException("Non-finite vertex: "+name);
            SculptMesh mesh = new SculptMesh(v);
            // A FileNotFoundException while opening the rig returns the mesh with rig left null,
            // so it draws as a single unrigged piece.
            try (InputStream r = Minecraft.m_91087_().m_91098_().m_215595_(new ResourceLocation("zensazo", "sculpts/" + name + ".amrig")); Reader reader = new InputStreamReader(new GZIPInputStream(r), StandardCharsets.UTF_8)) {
                // Each triangle must map to a part, and there can be at most 256 parts.
                mesh.rig = new Gson().fromJson(reader, Rig.class); if (mesh.rig.faces.length != n || mesh.rig.parts.length > 256) throw new IOException("Invalid rig " + name);
                for (int f : mesh.rig.faces) if (f < 0 || f >= mesh.rig.parts.length) throw new IOException("Invalid bone index");
            } catch (FileNotFoundException noRig) { return mesh; }
            // For a part named like belt_a_b_c_d, the four underscore-separated fields after the
            // prefix are parsed as floats into motion.
            for (Part p : mesh.rig.parts) if (p.name.startsWith("belt_")) { String[] q = p.name.split("_"); p.motion = new float[] {Float.parseFloat(q[1]), Float.parseFloat(q[2]), Float.parseFloat(q[3]), Float.parseFloat(q[4])}; }
            return mesh;
        } catch (IOException e) { throw new IllegalStateException("Could not load Army Men sculpt " + name, e); }
    }
    public void draw(PoseStack pose, MultiBufferSource buffers, int light, int color, float dim) {
        draw(pose, buffers, light, color, dim, null);
    }
    /**
     * A null animation, or a mesh with no rig, draws every face with the pose matrix alone.
     */
    public void draw(PoseStack pose, MultiBufferSource buffers, int light, int color, float dim, RigPose animation) {
        drawInternal(pose, buffers, light, color, dim, animation, 1f);
    }
    /** Caches the transformed vertices per entity and reuses them while the pose stays unchanged. */
    public void drawCached(PoseStack pose, MultiBufferSource buffers, int light, int color, float dim, RigPose animation, int entity) {
        // entity identifies the POSED slot; drawInternal treats Integer.MIN_VALUE as not cached.
        drawInternal(pose, buffers, light, color, dim, animation, 1f, entity);
    }
    public void drawTransparent(PoseStack pose, MultiBufferSource buffers, int light, int color, float alpha, RigPose animation) {
        // dim is fixed at 1, and alpha below 1 turns off both the bulk path and the pose cache.
        drawInternal(pose, buffers, light, color, 1f, animation, alpha);
    }

    /**
     * Clamps to [-1, 1] and truncates after scaling by 127, so 0.5 becomes 63 and -1 becomes -127,
     * stored as the byte 0x81.
     */
    private static byte normalByte(float n) { return (byte)((int)(Math.max(-1f, Math.min(1f, n)) * 127f) & 255); }

    private void drawInternal(PoseStack pose, MultiBufferSource buffers, int light, int color, float dim, RigPose animation, float alpha) {
        drawInternal(pose, buffers, light, color, dim, animation, alpha, Integer.MIN_VALUE);
    }
    private void drawInternal(PoseStack pose, MultiBufferSource buffers, int light, int color, float dim, RigPose animation, float alpha, int entity) {
        long start = PROFILE ? System.nanoTime() : 0L;
        // Alpha below 1 picks one render type on WHITE, the legacy flag picks another, and
        // otherwise SculptRenderType.OPAQUE is used.
        VertexConsumer out = buffers.m_6299_(alpha < 1f ? RenderType.m_110473_(WHITE) : LEGACY ? RenderType.m_110458_(WHITE) : SculptRenderType.OPAQUE);
        PoseStack.Pose p = pose.m_85850_(); Matrix4f[] matrices = null; Matrix3f[] normals = null;
        if (animation != null && rig != null) { matrices = new Matrix4f[rig.parts.length]; normals = new Matrix3f[matrices.length];
            // Each part's matrix is the current pose times the part transform, and its normal
            // matrix is the pose normal times the transform's normal matrix. Parts whose transform
            // is null stay null and are skipped below.
            for(int i=0;i<matrices.length;i++){ Matrix4f step=animation.transform(rig.parts[i]); if(step!=null){matrices[i]=new Matrix4f(p.m_252922_()).mul(step); normals[i]=new Matrix3f(p.m_252943_()).mul(step.normal(new Matrix3f()));} } }
        float[] colors = colors(color, dim);
        // Bulk packing needs full opacity, the non-legacy renderer and a BufferBuilder consumer;
        // anything else goes through the per-vertex call.
        boolean bulk=!LEGACY&&alpha==1f&&out instanceof BufferBuilder; PoseKey key=null; float[] signature=null; boolean stable=false;
        // The signature holds light, tint, dim and alpha, then 25 floats per part: 16 for the
        // position matrix from offset 4+i*25 and 9 for the normal matrix from offset 20+i*25. An
        // unrigged draw has one part.
        if(bulk&&entity!=Integer.MIN_VALUE){key=new PoseKey(this,entity);int parts=matrices==null?1:matrices.length;signature=new float[4+parts*25];signature[0]=light;signature[1]=color;signature[2]=dim;signature[3]=alpha;
            // Hidden parts are filled with NaN. Arrays.equals on float arrays compares bit
            // patterns, so NaN matches NaN and an unchanged hidden part still counts as stable.
            for(int i=0;i<parts;i++){Matrix4f m=matrices==null?p.m_252922_():matrices[i];if(m==null)Arrays.fill(signature,4+i*25,4+(i+1)*25,Float.NaN);else{m.get(signature,4+i*25);Matrix3f n=normals==null?p.m_252943_():normals[i];n.get(signature,20+i*25);}}
            // A replay needs a matching signature and stored bytes. rewind lets the whole stored
            // range go to the consumer each time.
            PoseCache cached=POSED.get(key);stable=cached!=null&&Arrays.equals(cached.signature,signature);if(stable&&cached.vertices!=null){cached.vertices.rewind();((BufferBuilder)out).putBulkData(cached.vertices);if(PROFILE){profileNanos+=System.nanoTime()-start;profileDraws++;BattleProfile.add(0,start);}return;}}
        // Each packed vertex takes 36 bytes. For example, 1000 triangles give 3000 vertices and
        // 108000 bytes, so a 64 KiB buffer is replaced by one of highestOneBit(108000)*2 = 131072
        // bytes.
        if(bulk){int need=vertices.length/8*36;if(scratch.capacity()<need)scratch=BufferUtils.createByteBuffer(Integer.highestOneBit(need)*2);scratch.clear();}
        for (int tri = 0; tri < vertices.length; tri += 24) {
            // tri/24 is the triangle index into rig.faces; without animation every part uses the
            // pose matrix.
            int part = rig == null ? 0 : rig.faces[tri / 24]; Matrix4f matrix = matrices == null ? p.m_252922_() : matrices[part];
            if(matrix==null)continue; Matrix3f normal = normals == null ? p.m_252943_() : normals[part];
            // The non-bulk paths emit a fourth vertex that repeats the third, so consumers that
            // take four vertices per face still get one triangle.
            for (int q = 0; q < (alpha < 1f||LEGACY ? 4 : 3); q++) {
                int i = tri + Math.min(q, 2) * 8, j = i / 8 * 3; float lx=vertices[i],ly=vertices[i+1],lz=vertices[i+2],ln=vertices[i+3],lt=vertices[i+4],lb=vertices[i+5];
                // Packed layout per vertex: three position floats, RGBA bytes with alpha 255, UV
                // .5/.5, overlay int, light int, then three normal bytes and a pad byte. The
                // position is the column-major matrix times the point with w = 1. The normal is
                // not renormalised; normalByte clamps it.
                if(bulk){scratch.putFloat(matrix.m00()*lx+matrix.m10()*ly+matrix.m20()*lz+matrix.m30()).putFloat(matrix.m01()*lx+matrix.m11()*ly+matrix.m21()*lz+matrix.m31()).putFloat(matrix.m02()*lx+matrix.m12()*ly+matrix.m22()*lz+matrix.m32());scratch.put((byte)(int)(colors[j]*255f)).put((byte)(int)(colors[j+1]*255f)).put((byte)(int)(colors[j+2]*255f)).put((byte)255).putFloat(.5f).putFloat(.5f).putInt(OverlayTexture.f_118083_).putInt(light);scratch.put(normalByte(normal.m00()*ln+normal.m10()*lt+normal.m20()*lb)).put(normalByte(normal.m01()*ln+normal.m11()*lt+normal.m21()*lb)).put(normalByte(normal.m02()*ln+normal.m12()*lt+normal.m22()*lb)).put((byte)0);}else out.m_5954_(matrix.m00() * lx + matrix.m10() * ly + matrix.m20() * lz + matrix.m30(), matrix.m01() * lx + matrix.m11() * ly + matrix.m21() * lz + matrix.m31(), matrix.m02() * lx + matrix.m12() * ly + matrix.m22() * lz + matrix.m32(), colors[j], colors[j + 1], colors[j + 2], alpha, .5f, .5f, OverlayTexture.f_118083_, light, normal.m00() * ln + normal.m10() * lt + normal.m20() * lb, normal.m01() * ln + normal.m11() * lt + normal.m21() * lb, normal.m02() * ln + normal.m12() * lt + normal.m22() * lb);
            }
        }
        // The first draw with a new signature stores only the signature. The bytes are copied only
        // when the signature repeats, so a pose that changes every frame never costs memory.
        // Entries are evicted oldest first while the total would pass 128 MiB or 512 entries.
        // After the copy empties scratch, rewind puts its position back to 0 so the same bytes are
        // still sent.
        if(bulk){scratch.flip();if(key!=null){PoseCache old=POSED.remove(key);if(old!=null&&old.vertices!=null)posedBytes-=old.vertices.capacity();int size=scratch.remaining();while((posedBytes+size>POSED_LIMIT||POSED.size()>=512)&&!POSED.isEmpty()){var eldest=POSED.entrySet().iterator();PoseCache c=eldest.next().getValue();if(c.vertices!=null)posedBytes-=c.vertices.capacity();eldest.remove();}if(stable&&size<=POSED_LIMIT){ByteBuffer saved=ByteBuffer.allocate(size);saved.put(scratch).flip();scratch.rewind();POSED.put(key,new PoseCache(signature,saved));posedBytes+=size;}else POSED.put(key,new PoseCache(signature,null));}((BufferBuilder)out).putBulkData(scratch);}
        // BattleProfile.add receives slot 0 and the start time.
        if(PROFILE){profileNanos+=System.nanoTime()-start;profileDraws++;BattleProfile.add(0,start);}
    }
}
