// Part of backend.BackendServer: a stand-in for the Bantucart app's REST backend, for local runs and tests.
// A small multipart/form-data parser for the registration uploads.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    record Part(String filename, String contentType, byte[] data) {
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    /** Parses a multipart/form-data body; answers 400 when the body is not one. */
    static Multipart parse(String contentType, byte[] body) throws BackendServer.ApiError {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find() || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            throw BackendServer.bad("Expected a multipart/form-data body.");
        }
        String boundary = m.group(2) != null ? m.group(2) : m.group(1);
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        Multipart result = new Multipart();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw BackendServer.bad("Malformed multipart body.");
        }
        pos += delimiter.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos = skipLineBreak(body, pos);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
            int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
            if (end < 0) {
                throw BackendServer.bad("Malformed multipart body.");
            }
            String headers = new String(body, pos, headersEnd - pos, UTF_8);
            result.addPart(headers, Arrays.copyOfRange(body, headersEnd + 4, end));
            pos = end + nextDelimiter.length;
        }
        return result;
    }

    private void addPart(String headers, byte[] data) {
        String disposition = "";
        String type = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase();
            if (name.equals("content-disposition")) {
                disposition = line.substring(colon + 1);
            } else if (name.equals("content-type")) {
                type = line.substring(colon + 1).trim();
            }
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) {
            return;
        }
        Matcher filename = FILENAME.matcher(disposition);
        if (filename.find()) {
            files.put(name.group(1), new Part(filename.group(1), type, data));
        } else {
            fields.put(name.group(1), new String(data, UTF_8));
        }
    }

    private static int skipLineBreak(byte[] body, int pos) {
        return pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n' ? pos + 2 : pos;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
