/*
 * Draws an Android View onto an OpenGL ES 2.0 surface as one full-screen textured quad. The first
 * draw() compiles a texture shader, builds vertex and texture-coordinate buffers and uploads a
 * bitmap of the view; every draw() then binds that texture, re-uploads when a new bitmap is
 * returned, and draws two triangles. getBitmap renders the view into a bitmap scaled from its
 * measured size to width and height and caches it, and the size setters drop that cache so the
 * next frame re-renders. All GL calls must run on the thread that owns the current GL context.
 */
package com.fenvovel.sdk.external;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Package-private; one instance holds the GL program, texture and buffers for one view.
 */
class GLRenderer {

    private int mProgram;

    /**
     * Static, so every instance writes the same array from setupImage; each instance still keeps
     * its own uvBuffer.
     */
    public static float[] uvs;
    protected final View viewContent;
    public FloatBuffer uvBuffer;

    /**
     * Cached render of the view; volatile so a reset from the size setters on another thread is
     * seen by the GL thread, which then redraws the view.
     */
    volatile Bitmap mBitmap = null;

    /**
     * width and height are the target size the view is scaled to; presentationWidth and
     * presentationHeight give the bitmap's pixel size.
     */
    int width;
    int height;
    int presentationWidth;
    int presentationHeight;

    /**
     * Locations found in the linked program during initialize; mTextureDataHandle is the texture
     * name from setupImage.
     */
    private int mAttribPosition;
    private FloatBuffer mVertices;
    private int mTextureUniformHandle;
    private int mTextureCoordinateHandle;
    private int mTextureDataHandle;

    /**
     * Cleared after the first draw so GL setup runs once per instance.
     */
    boolean firstTime = true;
    /**
     * The bitmap last uploaded by preRender; starts null.
     */
    Bitmap bmp;

    /**
     * Only stores the sizes and view; no GL work happens here, so construction needs no GL
     * context.
     */
    public GLRenderer(
            int width,
            int height,
            int presentationWidth,
            int presentationHeight,
            View viewContent) {

        this.height = height;
        this.width = width;

        this.presentationWidth = presentationWidth;
        this.presentationHeight = presentationHeight;

        this.viewContent = viewContent;
    }

    /**
     * Reads and clears one pending GL error and logs it with the given tag; it never throws, so
     * drawing goes on after an error.
     */
    public static void checkForError(String s) {
        int error = GLES10.glGetError();

        if (error != GLES10.GL_NO_ERROR) {
            String errorMessage = "Error: " + error + ", at: " + s;
            Log.e("GLES20Error", errorMessage);
        }
    }

    /**
     * Compiles both stages with buildShader, attaches them and links; the link status is checked
     * only to delete a failed program.
     */
    protected int buildProgram(String vertex, String fragment) {
        int program, vertexShader, fragmentShader;
        vertexShader = buildShader(GLES20.GL_VERTEX_SHADER, vertex);
        fragmentShader = buildShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            GLES20.glDeleteProgram(program);
        }
        return program;
    }

    /**
     * Returns 0 when compilation fails, after deleting the shader object.
     */
    protected int buildShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Lazily initialises on the first call, so the first frame also pays for shader compile and
     * the first texture upload.
     */
    public void draw() {

        if (firstTime) {
            initialize();
            firstTime = false;
        }
        onDraw();
    }

    protected void initialize() {

        // Passes clip-space positions through unchanged and hands the texture coordinate to the
        // fragment stage.
        String vertexShader =
                "attribute vec2 a_TexCoordinate;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "attribute vec4 position;\n"
                + "void main() {\n"
                + "  gl_Position = position;\n" +
                "   v_TexCoordinate = a_TexCoordinate;\n" +
                "}\n";
        // Samples the bound texture at the interpolated coordinate; medium precision is enough for
        // colour lookup.
        String fragmentShader =
                "precision mediump float;\n" +
                "uniform sampler2D u_Texture;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "void main() {" +
                "   gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
                + "}";

        // Two triangles that cover clip space from -1 to 1 on both axes: (-1,1),(-1,-1),(1,-1) and
        // (-1,1),(1,-1),(1,1), drawn as six vertices.
        float vertices[] = {
                -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f,
                -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f};

        mProgram = buildProgram(vertexShader, fragmentShader);

        // A direct buffer in native byte order is needed for glVertexAttribPointer; 12 floats
        // times 4 bytes gives 48 bytes.
        mVertices =
                ByteBuffer.allocateDirect(vertices.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();

        // Rewinds after put so GL reads from the first float.
        mVertices.put(vertices).position(0);

        // The names passed here must match the attribute and uniform names in the shader strings
        // above.
        mAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");

        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");

        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");

        // Creates the texture and uploads the first bitmap; this needs getBitmap to return a
        // bitmap.
        mTextureDataHandle = setupImage();

    }

    /**
     * Rebinds the texture, reapplies linear filtering and edge clamping, then points both
     * attributes at their buffers and binds unit 0 to the sampler.
     */
    public void preRender() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
        checkForError("SetupImage#2");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        checkForError("SetupImage#3");

        GLES20.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
        checkForError("SetupImage#s4");

        Bitmap latestBitmap = getBitmap();

        // Uploads only when getBitmap returns a bitmap that does not equal the last uploaded one;
        // while the cache holds, later frames skip the upload. On the first frame bmp is still
        // null, so the bitmap from setupImage is uploaded a second time.
        if (!latestBitmap.equals(bmp)) {
            bmp = latestBitmap;
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        }

        checkForError("SetupImage#5");

        checkForError("render #1");

        GLES20.glEnableVertexAttribArray(mAttribPosition);

        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(mAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertices);

        checkForError("render #2");

        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

        GLES20.glVertexAttribPointer(
                mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);

        GLES20.glUseProgram(mProgram);
        checkForError("render #4");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        checkForError("render #5");

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);

        checkForError("render #6");

        // Sampler uses texture unit 0, the unit activated above.
        GLES20.glUniform1i(mTextureUniformHandle, 0);

        checkForError("render #7");

        GLES20.glUseProgram(mProgram);

        checkForError("render #8");

    }

    /**
     * Culling and depth testing are off so the quad is always drawn whatever the winding or depth
     * state. The blend uses source alpha for colour and adds alpha with factors one and one.
     */
    protected void onDraw() {

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glUseProgram(mProgram);
        preRender();

        // Rewinds the vertex buffer before the draw call.
        mVertices.position(0);

        GLES20.glUseProgram(mProgram);

        // Draws six vertices as two triangles, filling the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

   /**
    * Fills the texture coordinates, creates one texture, sets linear filtering and edge clamping,
    * uploads the view bitmap and returns the texture name.
    */
   public int setupImage() {

        // Coordinates match the vertices in order: the top-left corner (-1,1) gets (0,0). The
        // bitmap's first row is uploaded at t=0, so the view's top shows at the top of the screen.
        uvs = new float[]{0, 0, 0, 1f, 1f, 1f,
                0, 0, 1f, 1f, 1f, 0};

        ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);
        bb.order(ByteOrder.nativeOrder());
        uvBuffer = bb.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // Generates one texture name and keeps it for the life of this renderer.
        int[] textureNames = new int[1];
        GLES20.glGenTextures(1, textureNames, 0);
        checkForError("SetupImage#1");

        Bitmap latestBitmap = getBitmap();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[0]);
        checkForError("SetupImage#2");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        checkForError("SetupImage#3");

        GLES20.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
        checkForError("SetupImage#s4");

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, latestBitmap, 0);
        checkForError("SetupImage#5");

        return textureNames[0];
    }

   /**
    * Returns the cached bitmap when present and null when there is no view; otherwise renders the
    * view and caches the result.
    */
   protected Bitmap getBitmap() {

        if (mBitmap != null) {
            return mBitmap;
        }

        if (viewContent == null) {
            return null;
        }

        int measuredWidth;
        int measuredHeight;

        // UNSPECIFIED specs let the view report the size it wants, with no parent limit.
        viewContent.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        measuredWidth = viewContent.getMeasuredWidth();
        measuredHeight = viewContent.getMeasuredHeight();

        float scalingFactorY ,scalingFactorX ;

        // Scale from measured size to target size; a view measuring 200 by 100 with width 400 and
        // height 300 is drawn at 2 times horizontally and 3 times vertically.
        scalingFactorY = (float) height / measuredHeight;
        scalingFactorX = (float) width / measuredWidth;

        Log.e("CustomView", "height" + "=" + height + ", " + "width= " + width + ", "
                + "measuredHeight" + "=" + measuredHeight + ", " + "measuredWidth" + "=" + measuredWidth
                + ", " + "scalingFactorY" + "=" + scalingFactorY + ", " + "scalingFactorX" + "="
                + scalingFactorX);

        // The bitmap has the presentation size while the drawing is scaled to width and height, so
        // content falling outside it is cut off. ARGB_4444 keeps alpha at four bits per channel.
        Bitmap bitmap = Bitmap.createBitmap(presentationWidth, presentationHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scalingFactorX, scalingFactorY);

        // The view is laid out at its measured size before drawing so it draws at that size.
        viewContent.layout(0, 0, viewContent.getMeasuredWidth(), viewContent.getMeasuredHeight());
        viewContent.draw(canvas);

        // cache
        mBitmap = bitmap;

        return mBitmap;
    }

    /**
     * Clears the cached bitmap so the next getBitmap renders the view at the new width.
     */
    public void setWidth(int width) {

        mBitmap = null;
        this.width = width;
    }

    /**
     * Like setWidth, but updates both target dimensions before the next render.
     */
    public void setViewSize(int width, int height) {
        mBitmap = null;
        this.width = width;
        this.height = height;
    }

    public View getViewContent() {
        return viewContent;
    }

}
