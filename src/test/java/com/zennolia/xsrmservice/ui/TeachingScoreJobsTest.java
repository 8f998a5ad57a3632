package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's practice screen (ToSdkActivity): the teaching score page loads its piece from the resource host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeachingScoreJobsTest {
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
    }

    @Test
    public void teachingPageShowsThePiece() {
        SdkHost host = new SdkHost();
        XSRMPracticeViewInterface page = XSRMService.createScorePlaySvgForTeachingView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE);
        assertNotNull(page);
        page.setResultDelegate(host);
        SdkHost.until("score board loaded", () -> {
            PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
            return board != null && board.allNotes != null && board.allNotes.size() == 4;
        });
    }
}
