/*
 * Runs a TCP server that lets remote clients call methods on registered service objects and pushes
 * events back to every connected client. startup starts a ServerThread that accepts sockets and
 * gives each client its own ConnectionThread. That thread reads RPCRequest objects, looks up the
 * service by class name in serviceMap, picks a method with getServiceMethod and writes back an
 * RPCResponse carrying the same requestID. sendEvent walks threadList from the caller's thread and
 * writes to each connection under that connection's output mutex. serviceMap and threadList are
 * each guarded by their own monitor, and services should be registered before clients call them.
 */
package ch.bruker.util.rpc;

import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.main.JacMode;
import ch.bruker.util.BUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Provides a simple Remote Procedure Call (RPC) server utility.
 * 
 * This utility allows to expose specific method of a class to a remote client
 * (RPCClient) over an IP network. It also allows to send events to any client
 * sessions available.
 *
 */
public final class RPCServer {

	/**
	 * Keyed by canonical class name and matched against request.className, which the client builds
	 * by dropping the last eight characters of its calling class's name.
	 */
	protected Map<String, Object> serviceMap = new TreeMap<String, Object>();
	protected ServerSocket serverSocket;
	/**
	 * Holds the server thread and every live connection thread; adding, removing and iterating all
	 * lock on the list itself.
	 */
	protected Vector<Thread> threadList = new Vector<Thread>();

	/** the classes an RPC stream may hold (server and client): the program's own and the JDK's java.* ones */
	public static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter("ch.bruker.**;java.**;!*");

	private static long eventIDCounter = 0;
	private static long threadIDCounter = 0;

	/**
	 * Event IDs come from their own counter, apart from the clients' request IDs.
	 */
	private static synchronized long createEventID() {
		return eventIDCounter++;
	}

	protected static synchronized long createThreadID() {
		return threadIDCounter++;
	}

	/**
	 * Primitives are boxed before comparing, so int and Integer count as equal, while Integer
	 * against Number does not.
	 */
	protected static boolean isEqualType(Class<?> sourceType, Class<?> destType) {
		Class<?> sourceTypeTemp = sourceType;
		Class<?> destTypeTemp = destType;
		if (sourceTypeTemp.isPrimitive()) {
			sourceTypeTemp = getNonPrimitiveType(sourceTypeTemp);
		}
		if (destTypeTemp.isPrimitive()) {
			destTypeTemp = getNonPrimitiveType(destTypeTemp);
		}
		if (sourceTypeTemp == destTypeTemp) {
			return true;
		}
		return false;
	}

	/**
	 * Also accepts subclasses: an Integer argument fits a Number or Object parameter. Argument
	 * classes come from getClass on objects, so the boxing matters for primitive parameter types.
	 */
	protected static boolean isEqualOrInstanceOfType(Class<?> sourceType,
			Class<?> destType) {
		Class<?> sourceTypeTemp = sourceType;
		Class<?> destTypeTemp = destType;
		if (sourceTypeTemp.isPrimitive()) {
			sourceTypeTemp = getNonPrimitiveType(sourceTypeTemp);
		}
		if (destTypeTemp.isPrimitive()) {
			destTypeTemp = getNonPrimitiveType(destTypeTemp);
		}
		if ((destTypeTemp.isAssignableFrom(sourceTypeTemp) == true)
				|| (sourceTypeTemp == destTypeTemp)) {
			return true;
		}
		return false;
	}

	/**
	 * Covers the eight primitive value types; anything else yields null.
	 */
	private static Class<?> getNonPrimitiveType(Class<?> primitiveType) {
		if (primitiveType == Integer.TYPE) {
			return Integer.class;
		} else if (primitiveType == Boolean.TYPE) {
			return Boolean.class;
		} else if (primitiveType == Double.TYPE) {
			return Double.class;
		} else if (primitiveType == Byte.TYPE) {
			return Byte.class;
		} else if (primitiveType == Character.TYPE) {
			return Character.class;
		} else if (primitiveType == Long.TYPE) {
			return Long.class;
		} else if (primitiveType == Float.TYPE) {
			return Float.class;
		} else if (primitiveType == Short.TYPE) {
			return Short.class;
		}
		return null;
	}

	/**
	 * Scans the public methods, inherited ones included, for the request's name and argument
	 * count. An exact match after boxing is returned at once; otherwise the last method whose
	 * parameters accept every non-null argument is kept. For foo(Integer) with candidates foo(int)
	 * and foo(Number), foo(int) wins; with only foo(Number) and foo(Object), whichever getMethods
	 * lists later wins.
	 */
	protected static Method getServiceMethod(Object serviceClass,
			ch.bruker.util.rpc.RPCRequest request) {
		Method[] methodList = serviceClass.getClass().getMethods();
		Method methodPartialyCorrect = null;
		for (int i = 0; i < methodList.length; i++) {
			Class<?>[] methodParameterTypeList = methodList[i]
					.getParameterTypes();
			if (request.methodName.equals(methodList[i].getName()) == true) {
				if (request.argumentList.length == methodParameterTypeList.length) {
					boolean allTypesMatch = true;
					boolean allTypesCompatible = true;
					for (int j = 0; j < methodParameterTypeList.length; j++) {
						if (request.argumentList[j] == null) {
							// null arguments match any parameter type
							continue;
						}
						if (isEqualOrInstanceOfType(
								request.argumentList[j].getClass(),
								methodParameterTypeList[j]) == false) {
							allTypesMatch = false;
							allTypesCompatible = false;
							break;
						} else {
							if (isEqualType(request.argumentList[j].getClass(),
									methodParameterTypeList[j]) == false) {
								allTypesMatch = false;
							}
							// every non-null argument decides the match
						}
					}
					if (allTypesMatch == true) {
						return methodList[i];
					}
					if (allTypesCompatible == true) {
						// A later compatible candidate replaces an earlier one.
						methodPartialyCorrect = methodList[i];
					}
				}
			}
		}
		return methodPartialyCorrect;
	}

	private final class ServerThread extends Thread {
		private final InetAddress address;
		private final int port;

		protected ServerThread(InetAddress address, int port) {
			super("RPCServer");
			this.address = address;
			this.port = port;
		}

		public void run() {
			// Paired with the unregister call after the accept loop ends.
			ApplicationSupervision.registerThread(Thread.currentThread());

			try {
				serverSocket = new ServerSocket();
				serverSocket.setPerformancePreferences(1, 2, 0);
				serverSocket.bind(new InetSocketAddress(address, port));
				BUtil.println("RPC server started on "
						+ address.getHostAddress() + ":" + port);

				while (true) {
					Socket clientSocket = serverSocket.accept();
					BUtil.println("RPC client "
							+ clientSocket.getInetAddress().getHostAddress()
							+ ":" + clientSocket.getPort() + " connected");

					ConnectionThread connectionThread = new ConnectionThread(
							clientSocket);
					// The thread is listed before it starts, under the list's lock, so sendEvent
					// and shutdown see it from the start.
					synchronized (threadList) {
						threadList.add(connectionThread);
						connectionThread.start();
					}
				}
			} catch (Exception e) {
				// A "socket closed" message is the normal exit after shutdown closes serverSocket,
				// so it is not printed.
				if (e.getMessage() != null) {
					if (e.getMessage().toLowerCase().equals("socket closed")) {
						// quiet
					} else {
						e.printStackTrace();
					}
				} else {
					e.printStackTrace();
				}
			}

			ApplicationSupervision.unregisterThread(Thread.currentThread());
			BUtil.println("RPC server stopped");
		}
	}

	private final class ConnectionThread extends Thread {
		/**
		 * Serializes writes between this thread's responses and events sent from other threads.
		 */
		private final Object outputStreamMutex = new Object();
		private final Socket socket;
		private ObjectInputStream objectInputStream;
		private ObjectOutputStream objectOutputStream;

		protected ConnectionThread(Socket socket) {
			super("RPCConnection" + ch.bruker.util.rpc.RPCServer.createThreadID());
			this.socket = socket;
		}

		protected void sendObject(Object object) throws Exception {
			synchronized (outputStreamMutex) {
				// The stream is null until run creates it, so an event sent earlier is dropped.
				if (objectOutputStream != null) {
					// Clearing the back-reference table makes a resent object be written in full
					// with its current state instead of as a handle to its first copy.
					objectOutputStream.reset();
					objectOutputStream.writeObject(object);
					objectOutputStream.flush();
				}
			}
		}

		protected void closeSocket() throws Exception {
			socket.close();
		}

		public void run() {
			try {
				// The output header is flushed before the input stream is built because the
				// ObjectInputStream constructor blocks until it reads the peer's header; the
				// client uses the same order, so neither side waits forever.
				synchronized (outputStreamMutex) {
					objectOutputStream = new ObjectOutputStream(
							new BufferedOutputStream(
									socket.getOutputStream()));
					objectOutputStream.flush();
				}
				objectInputStream = new ObjectInputStream(
						new BufferedInputStream(socket.getInputStream()));
				// Classes outside the ch.bruker and java packages are rejected and readObject
				// throws, which ends this connection.
				objectInputStream.setObjectInputFilter(CLASS_FILTER);

				while (true) {
					ch.bruker.util.rpc.RPCRequest request = (ch.bruker.util.rpc.RPCRequest) objectInputStream
							.readObject();
					if(JacMode.getMode(8)) {
						BUtil.println("RPC request received: "
								+ request.toString());
					}
					Object service = null;
					synchronized (ch.bruker.util.rpc.RPCServer.this.serviceMap) {
						service = serviceMap.get(request.className);
					}
					ch.bruker.util.rpc.RPCResponse response = new ch.bruker.util.rpc.RPCResponse();
					response.requestID = request.requestID;
					// Every failure becomes a response with isException set: an
					// InvocationTargetException is unwrapped to the method's own exception, and
					// lookup errors are sent as the thrown object itself.
					try {
						if (service != null) {
							Method method = getServiceMethod(service, request);
							if (method != null) {
								response.returnValue = method.invoke(service,
										request.argumentList);
							} else {
								throw new Exception("method '"
										+ request.getMethodSignatureString()
										+ "' is not available");
							}
						} else {
							throw new Exception("class '" + request.className
									+ "' is not available");
						}
					} catch (InvocationTargetException e) {
						response.returnValue = e.getCause();
						response.isException = true;
					} catch (Throwable t) {
						response.returnValue = t;
						response.isException = true;
					}
					// Sent even on failure so the waiting client finds the requestID in its
					// pending map.
					sendObject(response);
					BUtil.println("RPC response sent: " + response.toString());
				}
			} catch (EOFException e) {
				BUtil.println("RPC client "
						+ socket.getInetAddress().getHostAddress() + ":"
						+ socket.getPort() + " disconnected");
			} catch (Exception e) {
				if (e.getMessage() != null) {
					if (e.getMessage().toLowerCase().equals("socket closed")) {
						BUtil.println("RPC client "
								+ socket.getInetAddress().getHostAddress()
								+ ":" + socket.getPort() + " disconnected");
					} else {
						e.printStackTrace();
					}
				} else {
					e.printStackTrace();
				}
			}
			// Runs after the loop ends for any reason; removing the thread afterwards stops events
			// from targeting it.
			try {
				objectInputStream.close();
				synchronized (outputStreamMutex) {
					objectOutputStream.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			synchronized (threadList) {
				threadList.remove(this);
			}
		}
	}

	/**
	 * A second instance of the same class replaces the first.
	 */
	public void registerService(Object service) {
		synchronized (serviceMap) {
			serviceMap.put(service.getClass().getCanonicalName(), service);
		}
	}

	public void unregisterService(Object service) {
		synchronized (serviceMap) {
			serviceMap.remove(service.getClass().getCanonicalName());
		}
	}

	public void sendEvent(Object... argumentList) {
		ch.bruker.util.rpc.RPCEvent event = new ch.bruker.util.rpc.RPCEvent();
		// Index 2 is the method that called sendEvent, since index 0 is getStackTrace and index 1
		// is sendEvent. Its class name minus eight characters and its method name tell the client
		// which handler and method to invoke; a 20-character class name gives a 12-character event
		// class name.
		StackTraceElement stackTraceElement = Thread.currentThread()
				.getStackTrace()[2];

		event.requestID = createEventID();
		String className = stackTraceElement.getClassName();
		event.className = className.substring(0, className.length() - 8);
		event.methodName = stackTraceElement.getMethodName();
		event.argumentList = argumentList;

		synchronized (threadList) {
			Iterator<Thread> iterator = threadList.iterator();
			while (iterator.hasNext() == true) {
				Thread thread = iterator.next();
				try {
					// The server thread in the list is skipped, and a failure on one connection is
					// printed without stopping delivery to the others.
					if (thread instanceof ConnectionThread) {
						((ConnectionThread) thread).sendObject(event);
						if(JacMode.getMode(8)) {
							BUtil.println("RPC event sent: " + event.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns at once; binding happens on the new thread, so bind errors are printed there rather
	 * than thrown here.
	 */
	public void startup(InetAddress address, int port) throws Exception {
		Thread serverThread = new ServerThread(address, port);
		synchronized (threadList) {
			threadList.add(serverThread);
			serverThread.start();
		}
	}

	/**
	 * Closing serverSocket makes accept throw and ends the server thread; closing each client
	 * socket makes its blocked readObject fail, which ends that connection thread.
	 */
	public void shutdown() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			synchronized (threadList) {
				Iterator<Thread> iterator = threadList.iterator();
				while (iterator.hasNext() == true) {
					Thread thread = iterator.next();
					thread.interrupt();
					if (thread instanceof ConnectionThread) {
						((ConnectionThread) thread).closeSocket();
					}
				}
				threadList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
