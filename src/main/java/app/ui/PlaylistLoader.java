package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.dispatch.LoadProgressCallback;
import app.dispatch.XtreamClient;
import app.iptv.M3uParser;
import app.iptv.XtreamParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.Response;

public abstract class PlaylistLoader {
	/**
	 * Case-insensitive, and the leading and trailing .* let matches() succeed on a keyword
	 * anywhere in the text.
	 */
	public final static Pattern adultPattern = Pattern.compile("(?i).*(xxx|adult|\\b18\\+|\\+18|porn|erotic|for adults|\\bsex).*");

	/**
	 * Downloads the catalog of `playlist` and stores it into the database: a single M3U file,
	 * or the categories and streams of each kind for an Xtream Codes server. For Xtream Codes,
	 * both requests of a kind are first spooled out to the cache directory, unless there is
	 * less than 150 MB of free space; then they are read straight from the server.
	 *
	 * @param playlist the playlist to load. The account info returned by the API is set on it,
	 *             and it is saved once the catalog is stored.
	 * @param listener called repeatedly about our progress.
	 * @return null on success, or an "outcome message" in case of a partial failure: one line
	 * per kind that could not be loaded.
	 *
	 * @throws IOException in case of a total failure (authentication failure on the API, a
	 * failure to load live streams, or a failure to fetch the M3U file).
	 */
	public static String load(Context ctx, Playlist playlist, LoadProgressListener listener) throws IOException {
		SQLiteDatabase db = AppSession.getInstance(ctx).getWritableDatabase();
		ArrayList<String> messages = new ArrayList<>();

		if (!playlist.isXtream()) {
			listener.onStep("Loading playlist 1/1", 1, 1);

			long pid = playlist.id;
			ContentWriter writer = new ContentWriter(db, pid);
			try (Response resp = HttpUtils.openResponse(playlist.url.trim())) {
				db.beginTransaction();
				try {
					writer.clearPlaylist();
					Reader body = resp.body().charStream();
					M3uParser.parse(new BufferedReader(body, 64 * 1024), writer, new LoadProgressCallback(listener));
					// Recounts the items of each category of this playlist, inside the same
					// transaction as the parse.
					db.execSQL("UPDATE cats SET cnt=(SELECT COUNT(*) FROM items i WHERE i.pid=cats.pid "
						+ "AND i.kind=cats.kind AND i.cid=cats.cid) WHERE pid=" + pid);
					if (writer.itemCount == 0)
						throw new IOException("The playlist is empty or not a valid M3U file.");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} else {
			XtreamClient client = new XtreamClient(playlist);

			// Fetch the profile. If this fails, we do not continue with the actual contents.
			listener.onStep("Connecting to server…", 0, 3);
			try (Response accountResp = client.request("")) {
				JsonElement top = JsonParser.parseReader(accountResp.body().charStream());
				if (top instanceof JsonObject && top.getAsJsonObject().has("user_info")) {
					JsonObject user = top.getAsJsonObject().getAsJsonObject("user_info");
					// Error code 0: this is how we check whether authentication failed.
					if (user.has("auth") && "0".equals(asString(user.get("auth"))))
						throw new IOException("Login failed. Check the username and password.");
					playlist.status = asString(user.get("status"));
					playlist.maxConnections = asString(user.get("max_connections"));
					// exp_date is in seconds and expiry in milliseconds, so a value of 2 becomes
					// 2000.
					playlist.expiresAt = XtreamParser.parseLongOrZero(asString(user.get("exp_date"))) * 1000L;
					// The full JSON is kept as well
					playlist.accountInfo = top.toString();
				} else {
					throw new IOException("This server did not return an Xtream Codes account.");
				}
			}

			final int KINDS = 3;
			final String[] kinds = { "live", "movies", "series" };
			// Each `kind` is fetched by this pair of requests: its categories, then its streams.
			final String[][] actions = {
					{ "get_live_categories", "get_live_streams" },
					{ "get_vod_categories", "get_vod_streams"},
					{ "get_series_categories", "get_series" }
			};

			// The catalog is first spooled out as JSON files, before being parsed. That way,
			// the responses are not held in memory while the database is written.
			File dir = new File(ctx.getCacheDir(), "pl-" + playlist.id);
			dir.mkdirs();
			// Indexed [kind][request]: slot 0 holds the categories file and slot 1 the streams
			// file.
			File files[][] = new File[3][2];
			boolean usingTemp[] = new boolean[3];
			// 150 MB is 157,286,400 bytes. Below that, nothing is spooled and every kind is read
			// straight from the server when saving.
			boolean lowDiskSpace = (dir.getUsableSpace() < 150 * 1024 * 1024);

			try {
				download:
				for (int kind = 0; kind < KINDS && !lowDiskSpace; kind++) {
					listener.onStep("Loading " + kinds[kind] + " " + (kind + 1) + "/3", kind + 1, KINDS);
					listener.onItemCount(0);

					for (int i = 0; i < 2; i++) {
						try {
							files[kind][i] = new File(dir, kind + "-" + i + ".json");
							try (Response resp = client.request("action=" + actions[kind][i])) {
								downloadTo(resp, files[kind][i]);
							}
						} catch (StorageFullException full) {
							// Setting this ends the download loop, so this kind and those not yet
							// reached keep null files and are read from the server during the save pass.
							lowDiskSpace = true;
							for (File f : files[kind]) if (f != null) f.delete();
							files[kind] = new File[2];
							continue download;
						} catch (IOException err) { // Non-fatal, except for live streams
							// A live failure propagates before the transaction starts, and the
							// finally block still removes the spooled files.
							if (kind == 0) throw err;
							messages.add(kinds[kind] + ": " + err.getMessage());
							usingTemp[kind] = false;
							files[kind][0].delete();
							files[kind][0] = null;
							continue download;
						}
					}
					usingTemp[kind] = true;
				}

				long pid = playlist.id;
				ContentWriter writer = new ContentWriter(db, pid);
				db.beginTransaction();
				try {
					for (int kind = 0; kind < KINDS; kind++) {
						if (usingTemp[kind]) {
							listener.onStep("Saving " + kinds[kind] + "…", KINDS, KINDS);
							// Each kind gets its own savepoint inside the single transaction. A
							// failing movies or series kind is undone alone, while a live failure
							// rethrows and the whole transaction is left unmarked and rolled back.
							db.execSQL("SAVEPOINT l" + kind);
							try {
								writer.clearKind(kind);
								try (Reader body = new InputStreamReader(new FileInputStream(files[kind][0]), "UTF-8")) {
									XtreamParser.parseCategories(body, kind, writer);
								}
								try (BufferedReader body = new BufferedReader(
										new InputStreamReader(new FileInputStream(files[kind][1]), "UTF-8"), 64 * 1024)) {
									XtreamParser.parseVodStreams(body, kind, writer, new LoadProgressCallback(listener));
								}
								db.execSQL("RELEASE l" + kind);
							} catch (IOException | RuntimeException err) {
								rollbackSavepoint(db, kind);
								if (kind == 0) throw err;
								messages.add(kinds[kind] + ": " + err.getMessage());
							}
						} else if (lowDiskSpace && files[kind][0] == null) {
							// Kinds that were not spooled out for lack of disk space are read
							// straight from the server, unless fetching them already failed.
							String label = kinds[kind];
							// This relies on the "kind: message" format added on failure, so a
							// kind whose fetch already failed is not requested again.
							if (messages.stream().noneMatch(s -> s.startsWith(label + ":"))) {
								listener.onStep("Loading " + kinds[kind] + " " + (kind + 1) + "/3", kind + 1, KINDS);
								listener.onItemCount(0);
								db.execSQL("SAVEPOINT l" + kind);
								try {
									writer.clearKind(kind);
									try (Response categoriesResp = client.request("action=" + actions[kind][0])) {
										XtreamParser.parseCategories(categoriesResp.body().charStream(), kind, writer);
									}
									try (Response streamsResp = client.request("action=" + actions[kind][1]))  {
										XtreamParser.parseVodStreams(new BufferedReader(streamsResp.body().charStream(), 64 * 1024), kind, writer,
												new LoadProgressCallback(listener));
									}
									db.execSQL("RELEASE l" + kind);
								} catch (IOException | RuntimeException err) {
									rollbackSavepoint(db, kind);
									if (kind == 0) throw err;
									messages.add(kinds[kind] + ": " + err.getMessage());
								}
							}
						}
					}

					// Category counts are recomputed once, after all kinds are written, and only
					// for this playlist.
					writer.db.execSQL("UPDATE cats SET cnt=(SELECT COUNT(*) FROM items i WHERE i.pid=cats.pid "
						+ "AND i.kind=cats.kind AND i.cid=cats.cid) WHERE pid=" + writer.playlistId);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				for (File[] inner : files) {
					for (File f : inner) if (f != null)
						f.delete();
				}
				// This only succeeds once the directory is empty, which is why the files are
				// deleted first.
				dir.delete();
			}

			// Best effort: shrink the WAL file after the large transaction.
			try {
				db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null).close();
			} catch (Throwable ignored) {
			}
		}

		playlist.lastRefreshed = System.currentTimeMillis();
		AppSession.getInstance(ctx).savePlaylist(playlist);

		StreamCatalog.markPlaylistChanged(playlist.id);
		EpgCache.clearCaches();

		// Failures come back one per line, for example "movies: …" then "series: …".
		return messages.isEmpty() ? null : messages.stream().collect(Collectors.joining("\n"));
	}

	/**
	 * Downloads the body of `resp` into `file`. Failures to write the file are reported as a
	 * {@link StorageFullException}, failures to read the response as a plain IOException.
	 * @param resp must have a success status code.
	 * @param file file in which to put data, created or overwritten.
	 * @throws IOException if the response was not successful, or if a download/IO error occurs.
	 */
	public static void downloadTo(Response resp, File file) throws IOException {
		// Checked before the file is opened, so a failed response never creates a file.
		if (!resp.isSuccessful()) throw new IOException("Server error " + resp.code());

		OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), 64 * 1024);
		} catch (IOException e) {
			throw new StorageFullException(e);
		}

		// Write and close errors become StorageFullException so the caller can fall back to
		// streaming. Read errors stay plain IOExceptions.
		try (InputStream in = resp.body().byteStream()) {
			byte[] buf = new byte[8192];

			int c;
			// read returns -1 at the end of the body, which ends the loop.
			while ((c = in.read(buf)) > 0) {
				try {
					out.write(buf, 0, c);
				} catch (IOException e) {
					throw new StorageFullException(e);
				}
			}
		} catch (Throwable e) {
			try {
				out.close();
			} catch (IOException closeErr) {
				throw new StorageFullException(closeErr);
			}
			throw e;
		}

		try {
			out.close();
		} catch (IOException e) {
			throw new StorageFullException(e);
		}
	}

	/**
	 * A missing or JSON null value gives "". Primitives come back unquoted, so the number 2 gives
	 * "2", and objects and arrays come back as JSON text.
	 */
	public static String asString(JsonElement e) {
		if (e == null || e instanceof JsonNull) return "";
		return e instanceof JsonPrimitive ? e.getAsString() : e.toString();
	}

	// Undoes the changes made since the savepoint of `kind`, then drops that savepoint.
	public static void rollbackSavepoint(SQLiteDatabase db, int kind) {
		// ROLLBACK TO undoes the changes but keeps the savepoint open. The RELEASE then removes it
		// so the outer transaction continues.
		db.execSQL("/* list */ ROLLBACK TO l" + kind); db.execSQL("RELEASE l" + kind);
	}
}
