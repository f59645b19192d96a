/*
 * Publishes a JacSoapControlImpl as a JAX-WS endpoint in one of two ways. One mounts it at
 * /ws/JacSoapControl inside an existing HttpServer; the other publishes it stand-alone on port
 * 9999 of a given address. initialize must run before either run method, because both publish the
 * object it creates. shutdown stops whichever endpoint was published, and it uses the address that
 * run stored for its message.
 */
package ch.bruker.jac.server.soap;

import ch.bruker.jac.config.Configuration;
import ch.bruker.util.BUtil;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;

import javax.xml.ws.Endpoint;

public class SoapServer {

  private final static boolean LOG_SOAP_TRAFFIC = false;

  /**
   * Set by both run methods; shutdown only reads it after an endpoint exists.
   */
  private InetAddress address;

  private JacSoapControlImpl jacSoapControlImpl;

  private Endpoint endpoint;

  public void initialize(Configuration configuration) {
    this.jacSoapControlImpl = new JacSoapControlImpl(configuration);
  };

  /**
   * Uses the address and port the server is already bound to, and the context must exist before
   * the endpoint is published into it.
   */
  public void run(HttpServer server) {

    // Get IP address
    address = server.getAddress().getAddress();
    final int port = server.getAddress().getPort();

    // Create SOAP endpoint
    final String contextPath = "/ws/JacSoapControl";
    final HttpContext httpContext = server.createContext(contextPath);

    // Print out server start
    final String url = new StringBuilder("http://").append(address.getHostAddress())
        .append(":").append(port).append(contextPath).toString();
    BUtil.println("Jac SOAP server running in the context of an HTTP server on: " + url);

    // Configure logging
    configureSoapLogging();

    // Publish (deploy)SOAP server
    endpoint = Endpoint.create(jacSoapControlImpl);
    endpoint.publish(httpContext);

    BUtil.println("Jac SOAP WS published on " + url);
  }

  public void run(InetAddress address) {

    this.address = address;

    // The port is fixed; Endpoint.publish with a URL starts its own HTTP listener rather than
    // using an existing server.
    final int port = 9999;
    final String serverName = "ws/JacSoapControl";

    // print out server start
    final String url = new StringBuilder("http://").append(address.getHostAddress())
        .append(":").append(port).append("/").append(serverName).toString();
    BUtil.println("Jac stand-alone SOAP server on " + url + " ready and waiting ...");

    // Configure logging
    configureSoapLogging();

    // Publish (deploy)SOAP server
    endpoint = Endpoint.publish(url, jacSoapControlImpl);

    BUtil.println("Jac SOAP WS published on " + url);
  }

  private void configureSoapLogging() {
  }

  /**
   * Does nothing if neither run method has been called, or if the endpoint is no longer published.
   */
  public void shutdown() {
    // Shutdown SOAP server
    if (endpoint != null) {
      if (endpoint.isPublished()) {
        BUtil.println("Shutting down Jac SOAP server on " + address.getHostAddress() + "...");
        endpoint.stop();
      }
    }
  }

}
