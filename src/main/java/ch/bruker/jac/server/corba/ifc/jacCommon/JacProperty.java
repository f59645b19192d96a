/*
 * Pairs a parameter id string with a JacValueType union; both fields are public and start null.
 */
package ch.bruker.jac.server.corba.ifc.jacCommon;

import org.omg.CORBA.portable.IDLEntity;

public final class JacProperty implements IDLEntity {

    public String parId;
    public JacValueType value;

    public JacProperty() {
    }

    public JacProperty(String parId, JacValueType value) {
        this.parId = parId;
        this.value = value;
    }

}
