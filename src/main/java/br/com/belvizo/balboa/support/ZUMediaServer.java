/*
 * Serves a product's video and thumbnail over HTTP so a cast receiver can fetch them. serve splits
 * the request path, looks the product up by bundle through ZUProductManager, and sends the request
 * to video or icon by the first path segment. video chooses the same source the player uses, and
 * icon renders a drawable into PNG bytes in memory. An unmatched path, unknown bundle, missing
 * file or missing drawable ends in a plain-text 404.
 */
package br.com.belvizo.balboa.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's media server for casting: GET /video/&lt;bundle&gt; streams a product's video and GET
 * /icon/&lt;bundle&gt; its thumbnail as PNG; anything else is 404.
 */
public class ZUMediaServer extends NanoHTTPD {

    private final Context context;

    public ZUMediaServer(Context context) {
        // Port 0 lets the system pick a free port when the server starts, so the real port has to
        // be read from the server afterwards.
        super(0);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // "/video/cachorro" splits into "", "video" and "cachorro", so exactly three parts means
        // one action and one bundle; a deeper path such as "/video/a/b" gives four parts and a
        // 404.
        String[] parts = session.getUri().split("/");
        ZUProduct product = parts.length == 3 ? ZUProductManager.getInstance().getProductWithBundle(parts[2]) : null;
        try {
            if (product != null && parts[1].equals("video")) {
                return video(product);
            }
            if (product != null && parts[1].equals("icon")) {
                return icon(product);
            }
        } catch (IOException e) {
            // An IOException while opening the video falls through to the 404 below rather than
            // escaping from serve.
            e.printStackTrace();
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    /**
     * The same source the player uses: an embedded product's raw video when there is one, else its
     * file under zuobb; a downloaded product's video in its bundle.
     */
    private Response video(ZUProduct product) throws IOException {
        InputStream in;
        long length = -1;
        // getIdentifier returns 0 when no raw resource has this name, for example "cachorro_video"
        // for bundle cachorro.
        int raw = context.getResources().getIdentifier(product.getBundle() + "_video", "raw", context.getPackageName());
        // A raw resource's length is not read here, so length stays -1 and the response is sent
        // chunked.
        if (product.isEmbedded() && raw != 0) {
            in = context.getResources().openRawResource(raw);
        } else {
            // An embedded product with no raw video is read from files/zuobb/<bundle>_video.m4v; a
            // downloaded product uses the path it reports for its video.
            File file = product.isEmbedded()
                    ? new File(context.getFilesDir(), "zuobb/" + product.getBundle() + "_video.m4v")
                    : new File(product.getVideoPath());
            if (!file.exists()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No video");
            }
            in = new FileInputStream(file);
            length = file.length();
        }
        // A file's known length allows a fixed-length response; otherwise the body is streamed in
        // chunks until the input ends.
        return length < 0 ? newChunkedResponse(Response.Status.OK, "video/mp4", in)
                : newFixedLengthResponse(Response.Status.OK, "video/mp4", in, length);
    }

    private Response icon(ZUProduct product) {
        // The thumbnail is found by the product's assets name, not its bundle, as drawable
        // hm_th_<assets>.
        int id = context.getResources().getIdentifier("hm_th_" + product.getAssets(), "drawable", context.getPackageName());
        Bitmap bitmap = id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No icon");
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // The whole image is buffered first so the response can state its exact length.
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bytes), bytes.length);
    }
}
