/*
 * Reads a raw resource into a String line by line, ending every line, including the last one, with
 * a newline.
 */
package ca.galdanex.camera;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

    public static String readRawResource(Context context, int resourceId) {
        final InputStream inputStream =
                context.getResources().openRawResource(resourceId);

        final InputStreamReader inputStreamReader =
                new InputStreamReader(inputStream);

        final BufferedReader bufferedReader =
                new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        try
        {
            // readLine strips the line terminators, so CRLF input comes back joined with plain
            // newline characters.
            while ((nextLine = bufferedReader.readLine()) != null)
            {
                body.append(nextLine);
                body.append('\n');
            }

        } catch (IOException e)
        {
            // A read error returns null rather than the part read so far, so callers must handle
            // null.
            return null;
        }

        return body.toString();
    }


}
