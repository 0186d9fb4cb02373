package transaction3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import app.registry.SerializerRegistry;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.domain.ElementKey;

public class TransactionRoundTripTest {

    @BeforeClass
    public static void registerTypes() {
        SerializerRegistry.register();
    }

    /**
     * Every transaction type the registry creates, with its key fields set, reads back from its
     * bytes into an object that writes the same bytes again.
     */
    @Test
    public void everyTransactionFamilyReadsBackWhatItWrote() throws Exception {
        int checked = 0;
        for (short type = 1; type < 2000; type++) {
            SerialObject made;
            try {
                made = TypeRegistry.create(type);
            } catch (RuntimeException notRegistered) {
                continue;
            } catch (AssertionError sendOnly) {
                // the client only sends these (login, account creation); their read constructor asserts
                continue;
            }
            if (!(made instanceof AbstractTransaction)) {
                continue;
            }
            fillKeys(made);
            byte[] written = write(made);
            SerialObject read = TypeRegistry.create(type);
            read.readFrom(ByteBuffer.wrap(written));
            assertArrayEquals(type + " " + made.getClass().getName(), written, write(read));
            checked++;
        }
        assertTrue("transaction types found: " + checked, checked > 20);
    }

    private static void fillKeys(Object target) throws IllegalAccessException {
        int id = 1;
        for (Class c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getType() == ElementKey.class && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    f.set(target, new ElementKey(id++, 7, (byte) 18));
                }
            }
        }
    }

    private static byte[] write(SerialObject o) {
        ByteBuffer out = ByteBuffer.allocate(1 << 16);
        o.toBytes(out);
        return Arrays.copyOf(out.array(), out.position());
    }
}
