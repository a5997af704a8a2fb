/*
 * Command-line launcher of the stub servers, all on 127.0.0.1:
 *   java -cp <classes>:<gson.jar> stubs.Main [iptvPort [appPort [tmdbPort]]]
 * starts IptvServer (the IPTV provider), AppServer (the app's own server) and TmdbServer (TMDB)
 * on the given ports (missing or 0: any free port), prints their URLs and the provider login of
 * the data, and serves until the process is stopped. Data folder: -Dstubs.data=..., default
 * stubs/data under the working directory.
 */
package stubs;

public final class Main {
    public static void main(String[] args) throws Exception {
        IptvServer iptv = IptvServer.start(port(args, 0));
        AppServer app = AppServer.start(port(args, 1));
        TmdbServer tmdb = TmdbServer.start(port(args, 2));
        System.out.println("IPTV provider: " + iptv.url() + "  (user " + iptv.username() + ", password " + iptv.password() + ")");
        System.out.println("  Xtream server: " + iptv.url());
        System.out.println("  M3U: " + iptv.url() + "/get.php?username=" + iptv.username() + "&password=" + iptv.password() + "&type=m3u_plus");
        System.out.println("  plain M3U: " + iptv.url() + "/playlist.m3u");
        System.out.println("App server (apiBase): " + app.url());
        System.out.println("TMDB: " + tmdb.url());
        System.out.println("Stop with Ctrl-C.");
        // The servers' threads are daemons: this thread keeps the process serving.
        Thread.currentThread().join();
    }

    private static int port(String[] args, int index) {
        return args.length > index ? Integer.parseInt(args[index]) : 0;
    }
}
