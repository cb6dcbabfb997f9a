package dradaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/*
 * STOP only posts its status changes to the JavaFX toolkit, so this class starts one and reads
 * the status on the toolkit's thread.
 */
class PacketDecoderStopTest {

    @Test
    void stopAfterAnOverloadEndsTheTestTabsRunNormally() throws Exception {
        Platform.startup(() -> { });
        R.tabTestStatus.setTestStopReason(TabTestStatus.StopReasonType.OVERLOAD);
        PacketDecoder.decodePacket("STOP");
        CompletableFuture<TabTestStatus.StopReasonType> reason = new CompletableFuture<>();
        Platform.runLater(() -> reason.complete(R.tabTestStatus.getTestStopReason()));
        assertEquals(TabTestStatus.StopReasonType.NORMAL, reason.get(10, TimeUnit.SECONDS));
    }
}
