/*
 * Runs the MwgServer main class in a child JVM on a random loopback address and sends it commands
 * through its standard input. A daemon thread copies every line of its merged output and error
 * into a shared list. start tries up to ten addresses, waiting up to twenty seconds on each for a
 * line holding "listening", and closes any process that ended or stayed silent. count, has and
 * output read that list under its lock, so tests can poll it while the reader appends. close
 * destroys the process.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The stand-in MWG server, run as its own process on a loopback address of this run's own. */
public class ServerProcess implements AutoCloseable {
    public final String ip;
    private final Process process;
    private final Writer commands;
    private final List<String> lines = new ArrayList<>();

    private ServerProcess(String ip) throws IOException {
        this.ip = ip;
        // The child uses the tests' own java binary and class path. The data file path is resolved
        // against the working directory. redirectErrorStream puts error text into the same lines
        // that count searches.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "mwgserver.MwgServer", ip, "stubs/server/mwg-server-data.json").redirectErrorStream(true).start();
        commands = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null)
                    synchronized (lines) {
                        lines.add(line);
                    }
            } catch (IOException ignored) {
                // the server has ended
            }
        });
        // As a daemon, a reader still blocked on the stream does not keep the test JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    public static ServerProcess start() throws IOException, InterruptedException {
        Random random = new Random();
        for (int attempt = 0; attempt < 10; attempt++) {
            ServerProcess server = new ServerProcess("127.0.0." + (2 + random.nextInt(250)));
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && server.process.isAlive() && server.count("listening") == 0)
                Thread.sleep(50);
            // This is checked again because the wait loop also ends on timeout or when the process
            // dies.
            if (server.count("listening") > 0)
                return server;
            server.close();
        }
        throw new IllegalStateException("the stand-in MWG server did not start");
    }

    /** Sends one command to the server's standard input. */
    public void command(String line) throws IOException {
        commands.write(line + "\n");
        // OutputStreamWriter buffers, so without the flush the server might not see the command
        // yet.
        commands.flush();
    }

    /** How many lines of the server's output hold the text. */
    public int count(String text) {
        synchronized (lines) {
            // This counts lines, not occurrences: one line holding the text twice counts once.
            return (int) lines.stream().filter(line -> line.contains(text)).count();
        }
    }

    public boolean has(String text) {
        return count(text) > 0;
    }

    public String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
