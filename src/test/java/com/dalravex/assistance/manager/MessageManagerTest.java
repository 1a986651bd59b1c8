/*
 * Checks how MessageManager routes replies to registered listeners. Before any login a new manager
 * refuses to send. After TestSupport.login the test sends four requests and waits for the replies.
 * The assertions pin down four rules. A listener registered twice under one key hears a reply
 * once. A listener that matches both an equipment name and a command also hears it once. A key
 * that begins several command names receives all of them. A removed listener receives nothing.
 */
package com.dalravex.assistance.manager;

import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import neat.smart.assistance.phone.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /** Records the command ids it receives. */
    static class Recorder implements IMessageSendListener {
        /**
         * Synchronized because reports may be delivered on a thread other than the test's.
         */
        final List<HA_CMDID_E> received = Collections.synchronizedList(new ArrayList<HA_CMDID_E>());

        @Override
        public void OnReportReceived(ProtocolMessage report) {
            received.add(report.getAttr().getCmdId());
        }
    }

    private static ProtocolMessage request(HA_CMDID_E cmd, String eqName) {
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        pm.getAttrEditable().setCmdId(cmd);
        pm.getAttrEditable().setEqName(eqName);
        pm.getAttrEditable().setValue(HA_ATTRID_E.HA_ATTRID_INVALID, "");
        return pm;
    }

    @Test
    public void repliesReachTheirListenersOnce() throws Exception {
        // A freshly constructed manager, used before any login, must return false.
        assertFalse(new MessageManager().sendMessage(request(HA_CMDID_E.HA_CMDID_IAS_READ, "")));

        TestSupport.login("");
        MessageManager manager = ServiceUtil.getService().getZytCore().getMessageManager();
        final Recorder byName = new Recorder(), byCommand = new Recorder(), byPrefix = new Recorder(), removed = new Recorder();
        MessageManager.register("101", byName);
        MessageManager.register("101", byName);
        MessageManager.register(HA_CMDID_E.HA_CMDID_DEV_READ.toString(), byCommand);
        MessageManager.register("101", byCommand);
        // The name of HA_CMDID_IAS begins the names of IAS_READ, IAS_SET and IAS_ALERM_CANCEL, and
        // byPrefix is expected to receive all three.
        MessageManager.register(HA_CMDID_E.HA_CMDID_IAS.toString(), byPrefix);
        MessageManager.register(HA_CMDID_E.HA_CMDID_IAS.toString(), removed);
        MessageManager.register("101", removed);
        MessageManager.remove(HA_CMDID_E.HA_CMDID_IAS.toString(), removed);
        MessageManager.remove("101", removed);

        assertTrue(manager.sendMessage(request(HA_CMDID_E.HA_CMDID_DEV_READ, "101")));
        assertTrue(manager.sendMessage(request(HA_CMDID_E.HA_CMDID_IAS_READ, "")));
        ProtocolMessage set = request(HA_CMDID_E.HA_CMDID_IAS_SET, "");
        set.getAttrEditable().setValue(HA_ATTRID_E.HA_ATTRID_IAS_STATUS, "IAS_NORMAL");
        assertTrue(manager.sendMessage(set));
        assertTrue(manager.sendMessage(request(HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL, "")));
        // Waits for the three prefix replies, then sleeps briefly so that any duplicate or
        // misrouted delivery arrives before the exact-list assertions.
        TestSupport.waitFor("the replies", () -> byPrefix.received.size() >= 3);
        Thread.sleep(200);

        assertEquals(Collections.singletonList(HA_CMDID_E.HA_CMDID_DEV_READ), byName.received);
        assertEquals(Collections.singletonList(HA_CMDID_E.HA_CMDID_DEV_READ), byCommand.received);
        assertEquals(java.util.Arrays.asList(HA_CMDID_E.HA_CMDID_IAS_READ, HA_CMDID_E.HA_CMDID_IAS_SET,
                HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL), byPrefix.received);
        // removed was registered under both keys and then removed from both.
        assertTrue(removed.received.isEmpty());
    }
}
