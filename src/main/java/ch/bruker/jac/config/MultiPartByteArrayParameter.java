package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

public abstract class MultiPartByteArrayParameter extends ByteArrayParameter {

	public static char HEADER_END_CHAR = ';';
	public static String HEADER_SPLIT_STRING = "#";
	
	private int currentClient = 0;
	private int currentPartNumber = 0;
	private String currentName = null;
	private int headerEndCharPosition = 0;

	public MultiPartByteArrayParameter(final byte[] _defaultValue, ParameterStorageClass _storeType,
			ParameterAccessLevel _accessLevel) {
		super(_defaultValue, _storeType, _accessLevel);
	}

	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		try {
			if (getValue().length > 3) {
				String[] header = parseData();
				if(header != null) {
					if(header[0].equals(JacPublicDefinitions.MultiPartTag.PART.name())) {
						int part = Integer.parseInt(header[1]);
						int client = Integer.parseInt(header[2]);
						if(header.length > 3) {
							currentName = header[3];
						}
						
						if(currentClient == client) {
							if(part == currentPartNumber + 1) {
								currentPartNumber++;
								success = partReceived(headerEndCharPosition, currentName);

							} else {
								BUtil.println("Error: MultiPartByteArrayParameter.updateRelatedObjects(): Missing part; current: " + part + " last " + currentPartNumber);
								success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
							}
						} else {
							BUtil.println("Error: MultiPartByteArrayParameter.updateRelatedObjects(): Client number missmatch for current series");
							success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_LOCKED;
						}
					} else if(header[0].equals(JacPublicDefinitions.MultiPartTag.START.name())){
						currentPartNumber = Integer.parseInt(header[1]);
						currentClient = Integer.parseInt(header[2]);
						if(header.length > 3) {
							currentName = header[3];
						} else {
							currentName = null;
						}
						success = startReceived(headerEndCharPosition, currentName);
					} else if(header[0].equals(JacPublicDefinitions.MultiPartTag.END.name())) {
						int part = Integer.parseInt(header[1]);
						int client = Integer.parseInt(header[2]);
						if(header.length > 3) {
							currentName = header[3];
						}

						if(currentClient == client) {
							if(part == currentPartNumber + 1) {
								currentPartNumber++;
								success = endReceived(headerEndCharPosition, currentName);
							} else {
								BUtil.println("Error: MultiPartByteArrayParameter.updateRelatedObjects(): Missing part; current: " + part + " last " + currentPartNumber);
								success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
							}
						} else {
							BUtil.println("Error: MultiPartByteArrayParameter.updateRelatedObjects(): Client number missmatch for current series");
							success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_LOCKED;
						}
					} else if(header[0].equals(JacPublicDefinitions.MultiPartTag.FULL.name())) {
						if(header.length > 1) {
							currentName = header[1];
						} else {
							currentName = null;
						}
						success = fullReceived(headerEndCharPosition, currentName);
					}
				} else {
					BUtil.println("Error: MultiPartByteArrayParameter.updateRelatedObjects(): Missing header for potentially partially written parameter");
					success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
		}
		return success;
	}
	
	
	private String[] parseData() {
		byte[] data = getValue();
		headerEndCharPosition = -1;
		for(int i=0; i<data.length; i++) {
			if(((char) data[i]) == HEADER_END_CHAR) {
				headerEndCharPosition = i;
				break;
			}
		}
		if(headerEndCharPosition>0) {
			StringBuffer buf = new StringBuffer();
			for(int i=0; i<headerEndCharPosition; i++) {
				buf.append((char) data[i]);
			}
			String header = buf.toString();
			return header.split(HEADER_SPLIT_STRING);
		} else {
			// no header end char found
			return null;
		}
	}
	
	
	public abstract JacPublicDefinitions.ConfigurationError partReceived(int headerEndPosition, String name);
	public abstract JacPublicDefinitions.ConfigurationError startReceived(int headerEndPosition, String name);
	public abstract JacPublicDefinitions.ConfigurationError endReceived(int headerEndPosition, String name);
	public abstract JacPublicDefinitions.ConfigurationError fullReceived(int headerEndPosition, String name);

}
