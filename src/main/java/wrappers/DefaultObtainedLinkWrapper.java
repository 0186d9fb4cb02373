/*
 * Concrete ObtainedLinkWrapper that adds nothing, so an obtained link can be wrapped directly with
 * its container and record.
 */
package wrappers;

import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.service.model.item.obtained.ContainerItem;

/**
 * an obtained link wrapper without further behaviour
 */
public class DefaultObtainedLinkWrapper extends ObtainedLinkWrapper {

    public DefaultObtainedLinkWrapper(ContainerItem container, OwnedPayloadRecord record) {
        super(container, record);
    }
}
