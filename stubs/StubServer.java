// Stand-in for the game's server, which is not available. It only listens on 127.0.0.1 and
// prints every request line a client sends, one per line, to stdout. It never replies.
// Run: java stubs/StubServer.java [port]   (default port 14445, as in game.LinkConfig)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class StubServer {
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 14445;
    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
      while (true) {
        Socket client = server.accept();
        new Thread(() -> serve(client)).start();
      }
    }
  }

  private static void serve(Socket client) {
    try (Socket c = client;
        BufferedReader in = new BufferedReader(
            new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = in.readLine()) != null) {
        synchronized (System.out) {
          System.out.println(line);
          System.out.flush();
        }
      }
    } catch (IOException e) {
      // The client went away; nothing to do.
    }
  }
}
