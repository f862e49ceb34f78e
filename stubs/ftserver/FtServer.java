/*
 * Stand-in for the Full Text server, which can't be had here: a small working replacement
 * written from what FtSession sends and reads. It serves GET <root URI>/ft; each folder in the
 * catalogs folder is a catalog, each file in it a document.
 *
 * Start: java stubs/ftserver/FtServer.java <port> <catalogs folder>
 */
package ftserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class FtServer
{
    /** FtSession's DEFAULT_ROOT_URI followed by its servlet path. */
    private static final String FT_PATH = "/enovia/ft";

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Full Text server stand-in on port " + server.getAddress().getPort());
    }

    /** Starts serving the catalogs on the port (0 takes a free one). */
    public static HttpServer start(int port, File catalogs) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> handle(exchange, catalogs));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File catalogs) throws IOException
    {
        if (!exchange.getRequestURI().getPath().equals(FT_PATH)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String catalog = param(rawQuery, "c");
        if (catalog == null) {
            catalog = "ev5vault";
        }
        File folder = new File(catalogs, catalog);
        StringBuilder body = new StringBuilder();
        if (!folder.isDirectory()) {
            body.append("Error: ").append(catalog).append(": no such catalog. \n");
        } else if (rawQuery != null && ("&" + rawQuery).contains("&ping=1")) {
            body.append("catalog ").append(catalog).append(" is alive\n");
        } else {
            String query = param(rawQuery, "q");
            if (query == null) {
                body.append("Error: missing query\n");
            } else {
                search(folder, query.toLowerCase().trim().split("\\s+"), body);
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Appends two lines a document that holds every word: its name, then its full path. */
    private static void search(File folder, String[] words, StringBuilder body) throws IOException
    {
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).toLowerCase();
            if (Arrays.stream(words).allMatch(text::contains)) {
                body.append(file.getName()).append('\n').append(file.getAbsolutePath()).append('\n');
            }
        }
    }

    /** The value of the parameter, URL-decoded then Base64-decoded as UTF-8; null when absent. */
    private static String param(String rawQuery, String name)
    {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    String value = URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                    return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
