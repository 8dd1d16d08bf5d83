/*
 * Serves one upload action on an HttpServer, the context followed by loadFileDigitalLote.do, one
 * chunk per POST. Client, user, name and chunk index and count come in headers. siguienteTrozo
 * tracks the next chunk each client must send. Chunks are appended to
 * salida/<user>/<client>.parte, which the last chunk moves to the bare file name. Anything else
 * gets 404 or 400.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Sustituto pequeño de la acción de subida del servidor de la aplicación web
 * (loadFileDigitalLote.do), que no se puede tener aquí. Recibe en orden los
 * trozos de cada cliente y, con el último, deja el archivo completo en
 * <carpeta de salida>/<id de usuario>/<nombre del archivo>.
 * 
 * Uso: ServidorLote <puerto> <contexto, p. ej. /sgd/> <carpeta de salida>
 */
public class ServidorLote implements HttpHandler {
	private String accion;
	private File salida;
	private Map<String, Integer> siguienteTrozo = new HashMap<String, Integer>();

	private ServidorLote(String contexto, File salida) {
		this.accion = contexto + "loadFileDigitalLote.do";
		this.salida = salida;
	}

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]), args[1], new File(args[2]));
	}

	static HttpServer iniciar(int puerto, String contexto, File salida) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(puerto), 0);
		ServidorLote servidor = new ServidorLote(contexto, salida);
		server.createContext("/", servidor);
		server.start();
		System.out.println("Servidor en el puerto " + server.getAddress().getPort() + ", acción " + servidor.accion);
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			int estado = recibir(ex);
			// Lee lo que quede del trozo, también si se rechaza, para que el cliente reciba el estado
			ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
			ex.sendResponseHeaders(estado, -1);
		} finally {
			ex.close();
		}
	}

	/**
	 * Guarda un trozo y devuelve el estado HTTP de la respuesta.
	 */
	private int recibir(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals(accion)) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		Headers h = ex.getRequestHeaders();
		String cliente = h.getFirst(DigitalizarLoteFile.CLIENT_ID_HEADER);
		String nombre = h.getFirst(DigitalizarLoteFile.FILE_NAME_HEADER);
		String usuario = h.getFirst(DigitalizarLoteFile.USER_ID_HEADER);
		int trozo, trozos;
		try {
			trozo = Integer.parseInt(h.getFirst(DigitalizarLoteFile.FILE_CHUNK_HEADER));
			trozos = Integer.parseInt(h.getFirst(DigitalizarLoteFile.FILE_CHUNK_COUNT_HEADER));
		} catch (NumberFormatException e) {
			return HttpURLConnection.HTTP_BAD_REQUEST;
		}
		if (cliente == null || nombre == null || usuario == null || trozo >= trozos
				|| trozo != siguienteTrozo.getOrDefault(cliente, 0)) {
			System.out.println("Trozo rechazado " + trozo + " de " + nombre);
			return HttpURLConnection.HTTP_BAD_REQUEST;
		}
		File carpeta = new File(salida, usuario);
		carpeta.mkdirs();
		File parcial = new File(carpeta, cliente + ".parte");
		try (OutputStream out = new FileOutputStream(parcial, trozo > 0)) {
			ex.getRequestBody().transferTo(out);
		}
		System.out.println("Trozo " + (trozo + 1) + " de " + trozos + " de " + nombre);
		if (trozo < trozos - 1) {
			siguienteTrozo.put(cliente, trozo + 1);
		} else {
			siguienteTrozo.remove(cliente);
			// El nombre puede traer las carpetas del cliente, también de Windows
			File archivo = new File(carpeta, nombre.substring(Math.max(nombre.lastIndexOf('/'),
					nombre.lastIndexOf('\\')) + 1));
			Files.move(parcial.toPath(), archivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Archivo escrito: " + archivo);
		}
		return HttpURLConnection.HTTP_OK;
	}
}
