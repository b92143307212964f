// Launcher of the stand-in servers (not itself a stand-in): starts ParseServer (stand-in for the
// app's Parse server) and DriveServer (stand-in for Google Drive's v3 REST server) in this JVM on
// 127.0.0.1, for the tests and the README's start command, and tells their URLs.
//   Servers.start(parsePort, drivePort)  (0 = a free port); Servers.parse().url(), Servers.drive().url()
//   java -cp <test class path> standin.Servers [parsePort [drivePort]]   runs them until killed.
package standin;

import java.io.IOException;

public final class Servers {

    private static ParseServer parse;
    private static DriveServer drive;

    private Servers() {
    }

    /** Starts both servers (0 = a free port); a server already running is stopped first. */
    public static synchronized void start(int parsePort, int drivePort) throws IOException {
        stop();
        parse = new ParseServer();
        parse.start(parsePort);
        drive = new DriveServer();
        drive.start(drivePort);
    }

    /** Starts both on free ports. */
    public static void start() throws IOException {
        start(0, 0);
    }

    public static synchronized void stop() {
        if (parse != null) parse.stop();
        if (drive != null) drive.stop();
        parse = null;
        drive = null;
    }

    public static synchronized ParseServer parse() {
        return parse;
    }

    public static synchronized DriveServer drive() {
        return drive;
    }

    /** e.g. http://127.0.0.1:1337/parse/ */
    public static String parseUrl() {
        return parse().url();
    }

    /** e.g. http://127.0.0.1:8090/ */
    public static String driveUrl() {
        return drive().url();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Parse server stand-in: " + parseUrl());
        System.out.println("Drive server stand-in: " + driveUrl());
    }
}
