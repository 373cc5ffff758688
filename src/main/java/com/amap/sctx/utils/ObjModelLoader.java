/*
 * Reads a Wavefront OBJ text stream and flattens it into per-corner float lists: three position
 * floats and two texture floats for each face corner. loadObj first collects vertices, texture
 * coordinates and face index triples. It then walks the faces and looks up each 1-based index.
 * Only the first three corners of a face, in v/vt/vn form, are used. The parsing helpers share
 * splitFields, which takes a fixed number of leading fields.
 */
package com.amap.sctx.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * obj模型加载器
 */

public class ObjModelLoader {

    /**
     * 加载obj文件
     *
     * @param assetsFile     obj文件输入流
     * @param outVertexFloat 顶点坐标输出
     * @param outCoordsFloat 纹理坐标输出
     */
    public static void loadObj(InputStream assetsFile, List outVertexFloat, List outCoordsFloat) {
        // Null input or a null output list makes the call do nothing. The output lists are raw and
        // receive boxed Float values.
        if (assetsFile == null || outVertexFloat == null || outCoordsFloat == null) {
            return;
        }
        List<Vec3> vertexList = new ArrayList<>();
        List<Vec2> coordsList = new ArrayList<>();
        List<Integer> faceList = new ArrayList<>();

        BufferedReader reader = null;
        int vertexStart = outVertexFloat.size();
        int coordsStart = outCoordsFloat.size();
        try {
            reader = new BufferedReader(new InputStreamReader(assetsFile, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // Lines such as vn or o match none of these prefixes and are skipped.
                if (line.startsWith("vt")) {
                    parseTexCoord(line, coordsList);
                } else if (line.startsWith("v ")) {
                    parseVertex(line, vertexList);
                } else if (line.startsWith("f")) {
                    parseFace(line, faceList);
                }
            }

            int size = faceList.size();
            // faceList holds v/vt/vn triples in order, so stepping by 3 gives the vertex index at
            // n and the texture index at n + 1; the normal at n + 2 is not used. For example, the
            // corner 5/2/1 takes vertexList[4] and coordsList[1].
            for (int n = 0; n < size; n += 3) {
                Vec3 vertex = vertexList.get(faceList.get(n) - 1);
                outVertexFloat.add(vertex.x);
                outVertexFloat.add(vertex.y);
                outVertexFloat.add(vertex.z);

                Vec2 coord = coordsList.get(faceList.get(n + 1) - 1);
                outCoordsFloat.add(coord.x);
                // The V coordinate is flipped top to bottom: vt 0.5 0.25 yields 0.5, 0.75.
                outCoordsFloat.add(1 - coord.y);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            outVertexFloat.subList(vertexStart, outVertexFloat.size()).clear();
            outCoordsFloat.subList(coordsStart, outCoordsFloat.size()).clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private static void parseVertex(String line, List<Vec3> vertexList) {
        // Skips the two-character "v " prefix and reads exactly three floats; any further values
        // on the line are ignored.
        float[] args = parseFloats(3, line, 2, " ");
        if (null != args) {
            vertexList.add(new Vec3(args[0], args[1], args[2]));
        }
    }

    private static void parseTexCoord(String line, List<Vec2> coordsList) {
        float[] args = parseFloats(2, line, 2, " ");
        if (null != args) {
            coordsList.add(new Vec2(args[0], args[1]));
        }
    }

    private static void parseFace(String line, List<Integer> faceList) {
        // Takes the first three corners after "f", so a quad's fourth corner is dropped. Each
        // corner is expected to carry all three slash-separated indices.
        String[] faceVertexs = splitFields(3, line, 1, " ");
        if (faceVertexs != null) {
            for (int i = 0; i < 3; i++) {
                int[] vertexIdxs = parseInts(3, faceVertexs[i], 0, "/");
                if (null != vertexIdxs) {
                    for (int n = 0; n < 3; n++) {
                        faceList.add(vertexIdxs[n]);
                    }
                }
            }
        }
    }

    /**
     * Always returns an array of needSize entries; when the line has fewer fields, the entries
     * stay null. Fields beyond needSize are dropped.
     */
    private static String[] splitFields(int needSize, String line, int beginIndex, String sep) {
        String[] fields = line.substring(beginIndex).trim().split(sep);
        String[] retval = new String[needSize];
        if (fields != null && fields.length >= needSize) {
            for (int i = 0; i < needSize; i++) {
                retval[i] = fields[i].trim();
            }
        }
        return retval;
    }

    public static float[] parseFloats(int count, String src, int begin, String sep) {
        if (src == null) {
            return null;
        }
        if (src.equals("")) {
            return null;
        }
        String[] parts = splitFields(count, src, begin, sep);
        if (parts != null) {
            float[] retVal = new float[count];
            for (int i = 0; i < count; ++i) {
                retVal[i] = Float.parseFloat(parts[i]);
            }
            return retVal;
        }
        return null;
    }

    public static int[] parseInts(int count, String src, int begin, String sep) {
        if (src == null) {
            return null;
        }
        if (src.equals("")) {
            return null;
        }
        String[] parts = splitFields(count, src, begin, sep);
        if (parts != null) {
            int[] retVal = new int[count];
            for (int i = 0; i < count; ++i) {
                retVal[i] = Integer.parseInt(parts[i]);
            }
            return retVal;
        }
        return null;
    }

    public static class Vec2 {
        public float x;
        public float y;

        public Vec2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Vec3 extends Vec2 {
        public float z;

        public Vec3(float x, float y, float z) {
            super(x, y);
            this.z = z;
        }
    }
}
