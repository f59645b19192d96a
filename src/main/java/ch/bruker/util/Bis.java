/*
 * Parses a byte buffer of BIS text into groups and exposes a few of them through typed wrappers.
 * The constructor first checks the checksum over the bytes from the first '$' through "$endbis,".
 * It then keeps a copy of the input and splits it into groups written as "$name, version,
 * entries...#". Each group is stored both in file order and in a name map that ignores case.
 * Construction fails without a Bis or Production group; the first Bis, Production (or Prd) and
 * Name (or Nam) groups are then wrapped, and updateChecksum writes a fresh checksum after the end
 * token.
 */
package ch.bruker.util;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.Vector;

public class Bis implements Serializable
{
	private static final long serialVersionUID = 4126524221340026171L;

	/**
	 * Mutable cursor shared by parseData and readGroup, so the reader advances the caller's
	 * position in place.
	 */
	protected final class IntHolder
	{
		int value = 0;
	}

	/**
	 * One parsed group: a name, an optional version and the remaining tokens, kept as strings and
	 * converted to numbers only by the getters.
	 */
	public final class Group implements Serializable
	{
		private static final long serialVersionUID = -4859468716262727172L;

		private final String name;

		private final String version;

		private final int majorVersion;

		private final int minorVersion;

		private final String[] entryList;

		Group(Vector<String> tokenList)
		{
			String tmpName = tokenList.get(0);

			// A group named "einheit" is stored under "Name", so getNameGroup finds it.
			if(tmpName.equalsIgnoreCase("einheit"))
				tmpName = "Name";

			this.name = tmpName;

			// these groups carry no version token after the name
			int offset;
			if(name.equalsIgnoreCase("bis") || name.equalsIgnoreCase("production") || name.equalsIgnoreCase("prd")
				|| name.equalsIgnoreCase("name") || name.equalsIgnoreCase("nam") || name.equalsIgnoreCase("endbis"))
			{
				offset = 1;
				this.version = "";

				this.majorVersion = 0;
				this.minorVersion = 0;
			}
			else
			{
				offset = 2;
				this.version = tokenList.get(1);

				// "2.13" gives major 2 and minor 13, "3" gives major 3 and minor 0, and a
				// non-numeric version makes the constructor throw NumberFormatException.
				int splitIndex = version.indexOf('.');

				if(splitIndex == -1)
				{
					majorVersion = Integer.parseInt(version);
					minorVersion = 0;
				}
				else
				{
					majorVersion = Integer.parseInt(version.substring(0, splitIndex));
					minorVersion = Integer.parseInt(version.substring(splitIndex + 1));
				}
			}

			// Entries are the tokens after the name, and after the version when there is one;
			// tokens ["Foo", "2.1", "a", "b"] give entries ["a", "b"].
			this.entryList = new String[tokenList.size() - offset];
			for(int i = 0; i < entryList.length; i++)
				entryList[i] = tokenList.get(i + offset);
		}

		public String getName()
		{
			return name;
		}

		public String getVersion()
		{
			return version;
		}

		public int getMajorVersion()
		{
			return majorVersion;
		}

		public int getMinorVersion()
		{
			return minorVersion;
		}

		public int getNumberOfEntries()
		{
			return entryList.length;
		}

		/**
		 * An index outside 0 to getNumberOfEntries() - 1 throws ArrayIndexOutOfBoundsException
		 * here and in the other entry getters.
		 */
		public boolean isEmptyEntry(int entryIndex)
		{
			return entryList[entryIndex].isEmpty();
		}

		public String getStringEntry(int entryIndex)
		{
			return entryList[entryIndex];
		}

		public int getIntegerEntry(int entryIndex)
		{
			return Integer.parseInt(entryList[entryIndex]);
		}

		public double getDoubleEntry(int entryIndex)
		{
			return Double.parseDouble(entryList[entryIndex]);
		}

		/**
		 * Splits on '/', so "4/8/15" gives three strings, and an entry without '/' gives a single
		 * element.
		 */
		public String[] getStringListEntry(int entryIndex)
		{
			return entryList[entryIndex].split("/");
		}

		public int[] getIntegerListEntry(int entryIndex)
		{
			String[] stringList = getStringListEntry(entryIndex);
			int[] intList = new int[stringList.length];
			for(int i = 0; i < stringList.length; i++)
				intList[i] = Integer.parseInt(stringList[i]);

			return intList;
		}

		@Override
		public String toString()
		{
			// Rebuilds the group from trimmed tokens joined by ", ", so the spacing of the input
			// is not kept.
			StringBuffer buffer = new StringBuffer();
			buffer.append('$');
			buffer.append(name);
			if(!version.isEmpty())
			{
				buffer.append(", ");
				buffer.append(version);
			}
			for(int i = 0; i < entryList.length; i++)
			{
				buffer.append(", ");
				buffer.append(entryList[i]);
			}
			buffer.append('#');
			return buffer.toString();
		}
	}

	/**
	 * Every group in file order, repeats included.
	 */
	protected final Vector<Group> completeGroupList = new Vector<Group>();

	/**
	 * Groups whose names differ only in case share one list in file order, so "BIS" and "bis" land
	 * together.
	 */
	public final TreeMap<String, Vector<Group>> groupListMap = new TreeMap<String, Vector<Group>>(
		String.CASE_INSENSITIVE_ORDER);

	/**
	 * Copy of the input, returned as text by toString.
	 */
	protected final byte[] rawData;

	public Bis(byte[] data)
	{
		// Verification runs before copying or parsing, so a bad checksum rejects the buffer before
		// any state is built.
		verifyChecksum(data);

		this.rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);

		// Running off the buffer while parsing, such as a group without its closing '#', is
		// reported as a corrupt file.
		try
		{
			parseData(data);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new RuntimeException("Corrupt BIS file", e);
		}

		Group group = getBisGroup();
		if(group != null)
		{
			bisGroup = new BisGroup(group);
		}
		else
			throw new RuntimeException("Corrupt BIS file: no 'Bis' group");

		// Looked up under "production" first, then "prd".
		group = getProductionGroup();
		if(group != null)
		{
			productionGroup = new ProductionGroup(group);
		}
		else
			throw new RuntimeException("Corrupt BIS file: no 'Production' group");

		group = getNameGroup();
		if(group != null)
		{
			nameGroup = new NameGroup(group);
		}
		else
			throw new RuntimeException("Corrupt BIS file: no 'Name' group");
	}

	// Computes the two running byte sums up to and including "$endbis," and writes the
	// resulting checksum plus terminator ("XX,YY#\0") right after it.
	public static byte[] updateChecksum(byte[] data)
	{
		byte sumA = 0;
		byte sumB = 0;
		final byte[] endToken = "$endbis,".getBytes();
		int endTokenIndex = 0;
		// Sums start at the first '$', or at byte 0 if there is none.
		int dataIndex = Math.max(0, new String(data).indexOf("$"));
		while(endTokenIndex < endToken.length)
		{
			if(dataIndex == data.length)
				throw new RuntimeException("'EndBis' group not found");

			byte currentByte = data[dataIndex++];
			// Both sums wrap modulo 256 as bytes; bytes 1 then 2 give sumA 1, 3 and sumB 1, 4, so
			// the first checksum byte is -(3 + 4) = -7, which is 0xF9, and the second is 4.
			sumA += currentByte;
			sumB += sumA;

			// Counts consecutive bytes matching "$endbis," without case, so the loop ends with
			// dataIndex just past the comma, which is also summed.
			if((byte) Character.toLowerCase(currentByte) == endToken[endTokenIndex])
				endTokenIndex++;
			else
				endTokenIndex = 0;
		}

		byte checksumFirst = (byte) -(sumA + sumB);
		byte checksumSecond = sumB;

		final String calculatedChecksum = BUtil.getHexString(checksumFirst) + BUtil.getHexString(checksumSecond);

		final byte[] updatedBis;
		// The output must end exactly seven bytes after the token. An input of that length is
		// overwritten in place and returned. Otherwise a new array gets the summed prefix, and any
		// bytes after the token are dropped.
		if(data.length != dataIndex + 7)
		{
			updatedBis = new byte[dataIndex + 7];
			System.arraycopy(data, 0, updatedBis, 0, dataIndex);
		}
		else
			updatedBis = data;

		updatedBis[dataIndex++] = (byte) calculatedChecksum.charAt(0);
		updatedBis[dataIndex++] = (byte) calculatedChecksum.charAt(1);
		updatedBis[dataIndex++] = (byte) ',';
		updatedBis[dataIndex++] = (byte) calculatedChecksum.charAt(2);
		updatedBis[dataIndex++] = (byte) calculatedChecksum.charAt(3);
		updatedBis[dataIndex++] = (byte) '#';
		updatedBis[dataIndex++] = (byte) 0;

		return updatedBis;
	}

	private static void verifyChecksum(byte[] data)
	{
		byte sumA = 0;
		byte sumB = 0;
		final byte[] endToken = "$endbis,".getBytes();
		int endTokenIndex = 0;
		// Unlike updateChecksum, the first '$' must open a "$bis" group, checked without case.
		int dataIndex = new String(data).indexOf("$");
		if((dataIndex < 0) || (dataIndex + 4 > data.length)
			|| !"$bis".equalsIgnoreCase(new String(data, dataIndex, 4).toLowerCase()))
			throw new RuntimeException("'Bis' group not found");

		while(endTokenIndex < endToken.length)
		{
			if(dataIndex == data.length)
				throw new RuntimeException("'EndBis' group not found");

			byte currentByte = data[dataIndex++];
			sumA += currentByte;
			sumB += sumA;

			if((byte) Character.toLowerCase(currentByte) == endToken[endTokenIndex])
				endTokenIndex++;
			else
				endTokenIndex = 0;
		}

		byte checksumFirst = (byte) -(sumA + sumB);
		byte checksumSecond = sumB;

		final String calculatedChecksum = BUtil.getHexString(checksumFirst) + BUtil.getHexString(checksumSecond);

		// read the four hex digits, skipping separators
		final byte[] readChecksumBuffer = new byte[4];
		int readChecksumBufferIndex = 0;
		while(readChecksumBufferIndex < 4)
		{
			if(dataIndex == data.length)
				throw new RuntimeException("checksum not found");

			byte currentByte = data[dataIndex++];
			if((currentByte != (byte) ' ') && (currentByte != (byte) ',') && (currentByte != (byte) '#'))
				readChecksumBuffer[readChecksumBufferIndex++] = currentByte;
		}

		String readChecksum = new String(readChecksumBuffer).toUpperCase();

		if(!readChecksum.equals(calculatedChecksum))
			throw new RuntimeException("BIS checksum error: read checksum = [" + readChecksum
				+ "], calculated checksum = [" + calculatedChecksum + "]");
	}

	/**
	 * Each group runs from a '$' to its '#', and bytes between groups are skipped. Reaching the
	 * end while scanning for '$' returns. The endbis group is parsed too, its entries being the
	 * two checksum halves.
	 */
	protected void parseData(byte[] data)
	{
		final IntHolder index = new IntHolder();
		while(index.value < data.length)
		{
			while(data[index.value] != '$')
			{
				index.value++;
				if(index.value >= data.length)
					return;
			}

			final Group group = readGroup(data, index);
			completeGroupList.add(group);

			Vector<Group> groupList = groupListMap.get(group.getName());
			if(groupList == null)
			{
				groupList = new Vector<Group>();
				groupListMap.put(group.getName(), groupList);
			}
			groupList.add(group);
		}
	}

	/**
	 * Each pass skips a leading '$' or ',', takes bytes up to the next ',' or '#' and trims them,
	 * so "$Foo, 1.2, a#" gives ["Foo", "1.2", "a"]. The cursor is left on '#', which parseData's
	 * scan then steps past.
	 */
	protected Group readGroup(byte[] data, IntHolder index)
	{
		final Vector<String> tokenList = new Vector<String>();
		do
		{
			if((data[index.value] == '$') || (data[index.value] == ','))
			{
				index.value++;
			}

			int startIndex = index.value;

			while((data[index.value] != '#') && (data[index.value] != ','))
				index.value++;

			int endIndex = index.value;

			tokenList.add(new String(data, startIndex, endIndex - startIndex).trim());
		}
		while(data[index.value] != '#');

		return new Group(tokenList);
	}

	public Vector<Group> getCompleteGroupList()
	{
		return completeGroupList;
	}

	public Group getGroup(int index)
	{
		return completeGroupList.get(index);
	}

	public Vector<Group> getGroupList(String name)
	{
		// Returns null for an unknown name; the lookup ignores case.
		return groupListMap.get(name);
	}

	@Override
	public String toString()
	{
		return new String(rawData);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// BisGroup
	//
	public BisGroup bisGroup = null;

	/**
	 * Reads Bis entries by fixed position: version, date, size, type and type version, parsing the
	 * numeric ones on each call.
	 */
	public final class BisGroup implements Serializable
	{
		private static final long serialVersionUID = -3590076769280240690L;

		private final Group group;

		public int getBisVersion()
		{
			return group.getIntegerEntry(0);
		}

		public String getBisDate()
		{
			return group.getStringEntry(1);
		}

		public int getBisSize()
		{
			return group.getIntegerEntry(2);
		}

		public String getBisType()
		{
			return group.getStringEntry(3);
		}

		public int getBisTypeVersion()
		{
			return group.getIntegerEntry(4);
		}

		public BisGroup(Group group)
		{
			this.group = group;
		}
	}

	/**
	 * Only the first Bis group is used when several exist.
	 */
	private Group getBisGroup()
	{
		final Vector<Group> groupList = groupListMap.get("bis");

		if(groupList != null)
			return groupList.firstElement();
		else
			return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// ProductionGroup
	//
	public ProductionGroup productionGroup = null;

	/**
	 * Reads Production entries by fixed positions 0 to 5 as plain strings.
	 */
	public final class ProductionGroup implements Serializable
	{
		private static final long serialVersionUID = -1763838688788587645L;

		private final Group group;

		public String getProductID()
		{
			return group.getStringEntry(0);
		}

		public String getSerialNumber()
		{
			return group.getStringEntry(1);
		}

		public String getECL()
		{
			return group.getStringEntry(2);
		}

		public String getVariant()
		{
			return group.getStringEntry(3);
		}

		public String getLocation()
		{
			return group.getStringEntry(4);
		}

		public String getProductionDate()
		{
			return group.getStringEntry(5);
		}

		public ProductionGroup(Group group)
		{
			this.group = group;
		}
	}

	private Group getProductionGroup()
	{
		Vector<Group> groupList = groupListMap.get("production");
		if(groupList == null)
			groupList = groupListMap.get("prd");

		if(groupList != null)
			return groupList.firstElement();
		else
			return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// NameGroup
	//
	public NameGroup nameGroup = null;

	/**
	 * Exposes entry 0 of the Name group.
	 */
	public final class NameGroup implements Serializable
	{
		private static final long serialVersionUID = -7906347029251686363L;

		private final Group group;

		public String getName()
		{
			return group.getStringEntry(0);
		}

		public NameGroup(Group group)
		{
			this.group = group;
		}
	}

	/**
	 * Without a Name or Nam group this falls back to the third group in file order, whatever its
	 * name.
	 */
	private Group getNameGroup()
	{
		Vector<Group> groupList = groupListMap.get("name");
		if(groupList == null)
			groupList = groupListMap.get("nam");

		if(groupList != null)
			return groupList.firstElement();
		else
		{
			BUtil.println("No Name or Nam group in bis, returning third entry");
			return completeGroupList.elementAt(2);
		}
	}
}
