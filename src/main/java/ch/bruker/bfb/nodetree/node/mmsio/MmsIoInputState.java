/*
 * Holds one decoded input state as values keyed by input-state property id; values are filled
 * through put and read back either generically or as sensor values.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MmsIoInputState implements Serializable, InputStateIfc
{
  private static final long serialVersionUID = -5817105418664720162L;
  
  private final Map<MmsIoInputStatePropertyId, Object> properties = new HashMap<MmsIoInputStatePropertyId, Object>();

  public void put(MmsIoInputStatePropertyId id, Object value)
  {
    properties.put(id, value);
  }
  
  @Override
  public Object get(PropertyIdIfc id)
  {
    return properties.get(id);
  }
  
  public MmsIoSensorValue getSensorProperty(MmsIoInputStatePropertyId id)
  {
    // Returns null for an absent id and throws ClassCastException if the stored value has another
    // type.
    return(MmsIoSensorValue)properties.get(id);
  }
}
