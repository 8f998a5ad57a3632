/*
 * Aligns incoming note frames against a sequence of scores and tracks which score and position the
 * player is at, using two trackers that correct each other. addFrame stores each frame, fills in
 * the previous frame's duration, and passes the frame to matchCurrent when a single matcher is
 * set, or else to track. track runs the alignment over a window of candidate Matrix2 objects held
 * in tracks, keyed by score ID. It also runs a simpler tracker (bestTrack, bestBeat, currentIds,
 * nextCandidates) that moves forward once every expected note ID of a beat has been heard.
 * setCandidates rebuilds the window and raises candidatesChanged, which track checks on the next
 * frame; updateWindow re-centres the window on the current score and reports the new slot to the
 * owning PracticeSession.
 */
package com.zennolia.xsrmservice;

import android.util.SparseArray;

import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Match;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.Path2;
import com.zennolia.xsrmservice.support.Initializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 乐谱跟踪
 *
 * 将输入帧与候选乐谱进行对齐，确定当前所在的乐谱与位置。
 */
public class Voice {

    /** 跟踪位置变化时的回调 */
    public static interface Callback2 {
    }

    /** 乐谱 ID → Matrix2 */
    protected SparseArray<Matrix2> tracks = new SparseArray<>();

    /** 已接收的所有帧 */
    private List<Frame> frames = new ArrayList<>();

    /** 候选窗口的起始索引 */
    protected int minIndex = 0;

    /** 候选窗口的结束索引 */
    protected int maxIndex = -1;

    /** 当前有效的候选乐谱列表 */
    protected List<Integer> candidateIndices = new ArrayList<>();

    /** 当前选中的乐谱 ID */
    protected int currentIndex = -1;

    /** 回调接口实例 */
    public Callback2 callback;

    /** 候选集是否已由 setCandidates 更新 */
    protected boolean candidatesChanged;

    /** 非空时代替多乐谱跟踪使用的匹配器 */
    protected Matrix2 matcher;

    /** 当前位置（在乐谱中的小节号） */
    protected int position;

    /** 简单跟踪：当前乐谱 ID */
    protected int bestTrack;

    /** 简单跟踪：当前节拍 */
    protected int bestBeat;

    /** 简单跟踪：当前节拍尚未出现的音符集合 */
    protected Set<Integer> currentIds;

    /** 简单跟踪：下一节拍的音符集合 */
    protected Set<Integer> nextCandidates;

    /** 简单跟踪：当前节拍未完成时的帧计数 */
    protected int streak;

    /** 未匹配的帧连续计数 */
    protected int failCount;

    // -----------------------------------------------------------------------
    //  候选窗口管理
    // -----------------------------------------------------------------------

    /**
     * 以当前乐谱为起点重建候选窗口
     *
     * 若当前乐谱尚未完成，重置窗口中位于其后的 Matrix，
     * 然后更新窗口边界并通知回调。
     *
     * @param frame 当前帧
     */
    protected void updateWindow(Frame frame) {

        // Only an unfinished current score causes candidates after it to be reset, so later scores
        // start fresh; candidates with lower IDs keep their state.
        Matrix2 current = tracks.get(currentIndex);
        if (current != null && !current.isComplete()) {
            int len = candidateIndices.size();
            for (int i = 0; i < len; i++) {
                int idx = candidateIndices.get(i);
                if (idx != currentIndex) {
                    Matrix2 trackMatrix = tracks.get(idx);
                    if (trackMatrix != null && idx > currentIndex) {
                        // Skips the current score and any earlier one; only IDs greater than
                        // currentIndex are reset.
                        trackMatrix.reset();
                    }
                }
            }
        }

        // 根据 windowSize 过滤有效范围
        int newBase = this.currentIndex;
        // The window starts at the current score and spans windowSize IDs. If it would pass
        // maxIndex, it is shifted back to end there: current 8, size 2, max 8 gives 7..8, while
        // current 3 gives 3..4.
        int range = newBase + windowSize - 1;
        if (range > maxIndex) {
            newBase = maxIndex + 1 - windowSize;
            range = maxIndex;
        }

        // 更新窗口
        candidateIndices.clear();
        for (int i = newBase; i <= range; i++) {
            candidateIndices.add(i);
        }

        // Clears the flag set by setCandidates, so track stops re-checking window membership until
        // the candidates change again.
        candidatesChanged = false;

        // 通知回调更新当前槽位
        if (callback != null) {
            int newSlot = currentIndex;
            // The callback must be a PatternTrackerCallback, or this cast throws ClassCastException.
            PatternTrackerCallback listener = ((PatternTrackerCallback) callback);
            PracticeSession service = listener.owner;
            if (service.listener != null) {
                // The listener gets the previous slot and the new one, and only then is
                // currentNote overwritten; with no listener, currentNote stays as it was.
                service.listener.onSlotUpdate(service.currentNote, newSlot);
                listener.owner.currentNote = newSlot;
            }
        }
    }

    /**
     * 跟踪模式的帧处理入口
     *
     * 将新帧推送给当前匹配器，并根据返回结果更新匹配位置和状态。
     * 若当前乐谱不在候选窗口中，尝试创建新分支。
     * 同时维护简单跟踪状态，决定是否采用简单跟踪结果。
     *
     * @param frame 当前帧
     * @param time  帧序号
     * @return 是否匹配成功
     */
    protected boolean track(Frame frame, int time) {
        boolean matched = false;
        int notePos = time;

        // With no current score, the frame is used only to search the candidates for a branch;
        // failCount rises until one is found.
        if (currentIndex == -1) {
            // 尝试在候选乐谱中建立分支
            tryBranch(frame, notePos, false, null);
            if (currentIndex == -1) {
                failCount++;
            } else {
                failCount = 0;
            }
        } else {
            Matrix2 current = tracks.get(currentIndex);
            if (current != null) {
                // The returned Match is kept for tryBranch in case the position jumps back below.
                Match match = current.pushFrame(frame, notePos);

                // 当前乐谱已完成时，把帧也推送给下一乐谱
                if (current.isComplete()) {
                    // Once the current score is complete, the following score is also fed the
                    // frame, so it already has context when playback moves on.
                    int nextIndex = currentIndex + 1;
                    if (nextIndex <= maxIndex) {
                        Matrix2 nextTrack = tracks.get(nextIndex);
                        if (nextTrack != null) {
                            nextTrack.pushFrame(frame, notePos);
                        }
                    }
                }

                // 获取最佳匹配位置
                int bestPos = current.solveWindow();
                if (bestPos != -1) {
                    matched = true;

                    // A jump counts as a move backwards only when the new position is more than 3
                    // below the old one. From 10, a result of 6 qualifies (6 < 7) but 7 does not;
                    // after setCurrent the old position is -1, so the threshold is -4.
                    boolean positioned = bestPos < position - 3;
                    position = bestPos;
                    missCount = 0;

                    // A backward jump in a completed score suggests the player has gone on to
                    // another score, so tryBranch reuses this Match instead of pushing the frame
                    // again.
                    if (positioned && current.isComplete()) {
                        // 位置回退时尝试切换到其他乐谱
                        if (tryBranch(frame, notePos, true, match)) {
                            position = 0;
                        }
                    }

                    failCount = 0;
                } else {
                    // 不在最后一个候选时累计失败，连续 3 次则清除当前乐谱
                    if (!isAtLastCandidate()) {
                        missCount++;
                        if (missCount == 3) {
                            setCurrent(-1);
                            missCount = 0;
                        }
                    }
                    failCount++;
                }

                // 候选集已更新时，检查当前乐谱是否仍在窗口中
                if (candidatesChanged) {
                    int curr = currentIndex;
                    boolean found = false;
                    int len = candidateIndices.size();
                    // When the window's last entry is below maxIndex it is treated as look-ahead
                    // and left out. For window [4,5] with maxIndex 9 only 4 is checked, so sitting
                    // on 5 counts as outside the window.
                    if (candidateIndices.get(len - 1) < maxIndex) {
                        len--;
                    }
                    for (int i = 0; i < len; i++) {
                        if (candidateIndices.get(i) == curr) {
                            found = true;
                            break;
                        }
                    }

                    // A current score that has fallen out of the changed window triggers a fresh
                    // branch search, except at the last candidate.
                    if (!found && !isAtLastCandidate()) {
                        tryBranch(frame, notePos, false, null);
                        if (currentIndex == -1) {
                            failCount++;
                        } else {
                            failCount = 0;
                        }
                    }
                }
            } else {
                failCount++;
            }
        }

        // 更新简单跟踪状态
        currentIds.removeAll(frame.ids);
        // Every note of the beat has been heard, so the simple tracker moves to the next beat and
        // its wait counter restarts.
        if (currentIds.size() == 0) {
            streak = 0;
            advanceBest();
        } else {
            // 下一节拍的音符已全部出现时直接前进
            if (++streak > 0 && nextCandidates != null) {
                // If the whole next beat is heard while the current one is still unfinished, the
                // current beat is skipped. bestBeat++ here plus the increment in advanceBest moves
                // two beats, for example from 4 to 6.
                nextCandidates.removeAll(frame.ids);
                if (nextCandidates.size() == 0) {
                    streak = 0;
                    bestBeat++;
                    advanceBest();
                }
            }
        }

        // 长时间未匹配 → 采用简单跟踪结果
        if (failCount > 3 && streak < 1) {
            String msg = "Use simple tracking result system=" + bestTrack + ", beat=" + bestBeat;
            int savedPos = bestBeat;
            // setCurrent may set position to -1, so bestBeat is saved first and position is
            // assigned after it. Using bestBeat - 1 is the reverse of the +1 used when syncing the
            // other way below.
            setCurrent(bestTrack);
            position = savedPos - 1;
            updateWindow(frame);
            failCount = 0;
            matched = true;
        }

        // 简单跟踪停滞而匹配正常 → 用当前匹配位置校正简单跟踪
        if (streak > 3 && failCount < 1 && currentIndex != -1 && position != -1) {
            String msg = "Use best tracking result system=" + bestTrack + ", beat=" + bestBeat;
            bestTrack = currentIndex;
            bestBeat = position + 1;
            updateBestCandidates();
            streak = 0;
        }

        return matched;
    }

    // -----------------------------------------------------------------------
    //  公开 API
    // -----------------------------------------------------------------------

    /**
     * 检查是否接近当前乐谱结尾
     *
     * @param duration 距终点的小节数
     * @return 若当前不是最后一个乐谱且剩余小节数 <= duration 返回 true
     */
    public boolean isNearEnd(int duration) {
        // Returns false with no current score or on the last score, since there is no later score
        // to move to.
        if (currentIndex == -1 || currentIndex >= maxIndex) {
            return false;
        }
        Matrix2 current = tracks.get(currentIndex);
        if (current == null) {
            return false;
        }
        // Counts from the last feature index. With 20 features, position 15 and duration 4, 15 + 4
        // >= 19 gives true.
        return position + duration >= current.features.size() - 1;
    }

    /**
     * 计算各帧位置的偏移值
     *
     * 基于各乐谱的最佳路径和检查点数据，为每个帧位置计算偏移值，
     * 空位沿用前一位置的值。
     *
     * @param padding 判断路径与检查点是否有效时的位置偏移
     * @return 偏移值列表
     */
    public List<Integer> computeOffsets(int padding) {
        List<Integer> result = new ArrayList<>();
        // One slot per received frame plus 3 spare slots, each starting at 0.
        int padded = frames.size() + 3;
        for (int i = 0; i < padded; i++) {
            result.add(0);
        }

        int trackCount = tracks.size();
        for (int i = 0; i < trackCount; i++) {
            Matrix2 matrix = tracks.valueAt(i);
            // Only best paths with more than 3 notes are used, and only when the score's start,
            // shifted back by padding, comes before endOffset plus its feature count.
            if (matrix.bestPath != null && matrix.bestPath.notes.size() > 3) {
                if (matrix.baseIndex - padding < matrix.endOffset + matrix.features.size()) {
                    int startBeat = matrix.baseIndex;
                    int endScore = matrix.endOffset;
                    Path2 path = matrix.bestPath;
                    int noteCount = path.notes.size();

                    for (int j = 0; j < noteCount; j++) {
                        NotePair np = path.notes.get(j);
                        int beat = np.position + startBeat;
                        // Each path note maps to frame slot position + baseIndex, and its value is
                        // weight + endOffset minus that slot. Since slots start at 0, this loop
                        // writes only values below the one already stored, keeping the smallest.
                        int score = np.weight + endScore - beat;
                        if (beat < result.size() && score < result.get(beat)) {
                            result.set(beat, score);
                        }
                    }
                }
            }

            // 也处理检查点
            int cpCount = matrix.checkpoints.size();
            // Checkpoints are handled for every score, whether or not its best path qualified
            // above. relaxPositions receives the shared result list.
            for (int j = 0; j < cpCount; j++) {
                Matrix2.Checkpoint cp = matrix.checkpoints.get(j);
                if (cp.startOffset - padding < matrix.features.size()) {
                    matrix.relaxPositions(cp, result);
                }
            }
        }

        // 前向填充空槽
        int resultSize = result.size();
        // Slot 0 is left as it is; each later zero takes the previous value, so [0,-2,0,0,-5]
        // becomes [0,-2,-2,-2,-5].
        for (int i = 1; i < resultSize; i++) {
            if (result.get(i) == 0) {
                result.set(i, result.get(i - 1));
            }
        }

        return result;
    }

    // -----------------------------------------------------------------------
    //  构造函数
    // -----------------------------------------------------------------------

    /**
     * 构造函数
     *
     * 初始化乐谱匹配系统。
     */
    public Voice() {
        // 仅构造，结果不保留
        new Initializer();
        // -1 means the simple tracker has no score yet. nextCandidates stays null, and track reads
        // that as "no next beat".
        this.bestTrack = -1;
        this.bestBeat = -1;
        this.currentIds = new HashSet<>();
    }

    /** 窗口大小（初始为 2） */
    private int windowSize = 2;

    /** 当前匹配失败计数 */
    private int missCount;

    /* =======================================================================
     *  候选窗口管理
     * ======================================================================= */

    /** 按简单跟踪的当前位置更新当前及下一节拍的音符集合 */
    protected void updateBestCandidates() {
        // A bestTrack with no matrix (including -1) empties the expected set and removes the
        // look-ahead.
        Matrix2 track = tracks.get(bestTrack);
        if (track == null) {
            currentIds.clear();
            nextCandidates = null;
            return;
        }

        if (bestBeat < track.features.size()) {
            Criteria cur = track.features.get(bestBeat);
            currentIds.clear();
            // The current beat's note IDs, filtered through the score's featureMask, become the
            // set that track removes heard notes from.
            cur.collectIds(track.featureMask, currentIds);
        } else {
            currentIds.clear();
        }

        int nextBeat = 1 + bestBeat;
        // A next-beat set exists only when that beat lies within the score; past the end it is
        // null, which turns off the skip-ahead in track.
        if (nextBeat < track.features.size()) {
            Criteria cur = track.features.get(nextBeat);
            if (nextCandidates == null) {
                nextCandidates = new HashSet<>();
            }
            nextCandidates.clear();
            cur.collectIds(track.featureMask, nextCandidates);
        } else {
            nextCandidates = null;
        }
    }

    /**
     * 设置候选乐谱列表
     *
     * 根据传入的索引范围初始化或扩展候选窗口。
     * 重置范围内除当前乐谱外的 Matrix，调整窗口边界。
     *
     * @param score 候选索引列表
     */
    public void setCandidates(List<Integer> score) {

        // An empty list is ignored and the current window is kept.
        if (score.size() == 0) return;

        candidateIndices.clear();
        // Only the first and last entries are read, and the whole range between them is filled in:
        // [3,7] becomes 3,4,5,6,7.
        int start = score.get(0);
        int end = score.get(score.size() - 1);

        for (int i = start; i <= end; i++) {
            candidateIndices.add(i);
            // Every score in the new range except the current one is archived and reset, so the
            // alignment keeps running without interruption.
            if (i != currentIndex) {
                Matrix2 tracking = tracks.get(i);
                if (tracking != null) {
                    tracking.archiveAndReset();
                }
            }
        }

        // 如果新添加的窗口大于预期，扩大窗口覆盖范围
        if (candidateIndices.size() > windowSize) {
            // windowSize only ever grows here, so later updateWindow calls use at least this span.
            windowSize = candidateIndices.size();
        }

        // 单窗口时自动向前/向后扩展覆盖
        if (windowSize == 1) {
            int lastIdx = candidateIndices.get(0);
            if (lastIdx == maxIndex) {
                if (lastIdx - 1 >= minIndex) {
                    candidateIndices.add(0, lastIdx - 1);
                }
            } else if (1 + lastIdx <= maxIndex) {
                candidateIndices.add(1 + lastIdx);
            }

            if (candidateIndices.size() > windowSize) {
                windowSize = candidateIndices.size();
            }
        }

        // Consumed by the candidate check in track and cleared by updateWindow.
        candidatesChanged = true;
    }

    /**
     * 使用单独的匹配器处理帧
     *
     * 推送新帧至匹配器，获取匹配结果并更新位置。
     *
     * @param frame 当前帧
     * @param time  帧序号
     * @return 是否匹配成功
     */
    protected boolean matchCurrent(Frame frame, int time) {
        // The result reports Match.matched. position changes only when solveWindow also returns a
        // position other than -1.
        Match match = matcher.pushFrame(frame, time);
        boolean matched = match.matched;
        if (matched) {
            int bestPos = matcher.solveWindow();
            if (bestPos != -1) {
                position = bestPos;
            }
        }
        return matched;
    }

    // -----------------------------------------------------------------------
    //  多分支跟踪机制
    // -----------------------------------------------------------------------

    /**
     * 尝试在候选乐谱中创建分支匹配
     *
     * 遍历所有候选乐谱的 Matrix，推送帧并聚合结果。
     * 通过与评分规则交叉比对，找出最佳子路径分支。
     * 最后选择分数最高的候选作为当前乐谱。
     *
     * @param frame      当前帧
     * @param beat       当前帧序号
     * @param fromMatch  是否从现有 Match 继承子路径
     * @param prevMatch  上一个 Match 结果（可能为 null）
     * @return 是否成功创建新分支
     */
    public boolean tryBranch(Frame frame, int beat, boolean fromMatch, Match prevMatch) {
        boolean created = false;

        List<Matrix2> branches = new ArrayList<>();
        List<Path2> subPaths = new ArrayList<>();

        // 遍历候选，聚合子路径
        int len = candidateIndices.size();
        for (int i = 0; i < len; i++) {
            int idx = candidateIndices.get(i);
            Matrix2 t = tracks.get(idx);
            if (t == null) continue;

            branches.add(t);

            // On a fresh search each candidate is fed the frame here. When branching from an
            // existing Match the frame has already been pushed, so it is not pushed again.
            if (!fromMatch) {
                Match m = t.pushFrame(frame, beat);
                if (m.path != null) {
                    subPaths.add(m.path);
                }
            } else if (prevMatch != null && prevMatch.path != null) {
                subPaths.add(prevMatch.path);
            }
        }

        // 评分交叉比对：找出区间内的最佳分数
        int blen = branches.size();
        int bestScore = 0;
        int bestIdx = 0;
        int avgDist = 0;

        // Finds the largest countBefore among candidates with at least 3, breaking ties by the
        // larger offsetBefore. bestIdx is only a flag that becomes 1 once some candidate
        // qualifies.
        for (int m = 0; m < blen; m++) {
            Matrix2 t = branches.get(m);
            if (t.bestPath != null) {
                // When branching from a Match, only paths consistent with this frame's offset
                // inside that score are considered.
                if (fromMatch && !t.bestPath.matchesOffset(beat - t.baseIndex)) {
                    continue;
                }

                NotePair last = t.bestPath.end();
                int noteIdx = t.indexOfNote(last);
                if (last != null) {
                    int localScore = t.countBefore(noteIdx);
                    if (localScore >= 3) {
                        if (localScore > avgDist) {
                            bestScore = t.offsetBefore(noteIdx);
                            bestIdx = 1;
                            avgDist = localScore;
                        } else if (localScore == avgDist) {
                            int xScore = t.offsetBefore(noteIdx);
                            if (xScore > bestScore) {
                                bestIdx = 1;
                                bestScore = xScore;
                            }
                        }
                    }
                }
            }
        }

        if (bestIdx == 0) {
            return false;
        }
        int localMax = avgDist;
        // The required average falls by 5 for each counted note above 3. At 3 it is 60 (bestScore
        // >= 180); at 5 it is 50 (bestScore >= 250).
        int threshold = 60 - 5 * (localMax - 3);
        if ((double) bestScore / localMax < (double) threshold) {
            return false;
        }

        // 按当前最佳值在各候选中重新查找路径，并更新最佳值
        len = branches.size();
        for (int m = 0; m < len; m++) {
            Matrix2 t = branches.get(m);
            // Each candidate searches again against the current best values. A path found replaces
            // bestPath and may raise avgDist and bestScore for the candidates after it.
            Path2 path = t.findPath(avgDist, bestScore, beat, fromMatch);
            if (path != null) {
                t.bestPath = path;
                NotePair c1 = t.bestPath.end();
                int p1 = t.indexOfNote(c1);
                int cand2 = t.countBefore(p1);
                if (cand2 > avgDist) {
                    avgDist = cand2;
                }
                int cand3 = t.offsetBefore(p1);
                if (cand3 > bestScore) {
                    bestScore = cand3;
                }
            }
        }

        // 确定新分支目标
        List<Matrix2> bestTracks = new ArrayList<>();
        len = branches.size();
        for (int m = 0; m < len; m++) {
            Matrix2 t = branches.get(m);
            if (t.bestPath != null) {
                if (fromMatch && !t.bestPath.matchesOffset(beat - t.baseIndex)) {
                    continue;
                }

                NotePair c1 = t.bestPath.end();
                int p1 = t.indexOfNote(c1);
                int cand2 = t.countBefore(p1);
                // Every candidate that reaches both the final count and the final offset is kept
                // as a possible target.
                if (cand2 >= avgDist) {
                    int cand3 = t.offsetBefore(p1);
                    if (cand3 >= bestScore) {
                        bestTracks.add(t);
                    }
                }
            }
        }

        // 如果找到分支目标，执行分支
        if (bestTracks.size() > 0) {
            // A single winner becomes current by its lead ID.
            if (bestTracks.size() == 1) {
                setCurrent(bestTracks.get(0).lead);
                created = true;
            } else if (currentIndex != -1) {
                // 多个目标时优先选择当前乐谱之后的第一个
                int start = -1;
                int blen2 = bestTracks.size();
                // With several winners, the first whose lead is after the current score is taken;
                // if none is, the loop ends on the last winner.
                for (int m = 0; m < blen2; m++) {
                    Matrix2 t = bestTracks.get(m);
                    start = t.lead;
                    if (start > currentIndex) {
                        break;
                    }
                }
                setCurrent(start);
                created = true;
            } else {
                // With no current score, the first winner in window order is taken.
                int start = bestTracks.get(0).lead;
                setCurrent(start);
                created = true;
            }
        }

        // The window is re-centred only after a switch, so a failed search leaves the window
        // unchanged.
        if (created) {
            updateWindow(frame);
        }
        return created;
    }

    /**
     * 将简单跟踪推进到下一节拍，必要时进入下一乐谱
     */
    protected void advanceBest() {
        Matrix2 track = tracks.get(bestTrack);
        if (track == null) {
            return;
        }
        // Moves one beat forward within the score, refreshing the expected note sets while beats
        // remain.
        bestBeat++;
        if (bestBeat < track.features.size()) {
            updateBestCandidates();
            return;
        }
        // Past the end, the tracker moves to the next key in the SparseArray's ascending key order
        // and starts at beat 1.
        int pos = tracks.indexOfKey(bestTrack);
        if (1 + pos < tracks.size()) {
            bestTrack = tracks.keyAt(1 + pos);
            bestBeat = 1;
            updateBestCandidates();
        } else {
            // On the last score bestBeat stays at the feature count, so later calls keep it at the
            // end.
            bestBeat = track.features.size();
        }
    }

    /* =======================================================================
     *  边界管理
     * ======================================================================= */

    /**
     * 设置当前选中的乐谱
     *
     * 如果设置的索引与当前不同，重置位置。
     *
     * @param index 新的乐谱 ID
     */
    protected void setCurrent(int index) {
        // Switching scores makes the old position meaningless, so it becomes -1; setting the same
        // index keeps the position.
        if (index != currentIndex) {
            position = -1;
        }
        currentIndex = index;
    }

    /* =======================================================================
     *  数据管理
     * ======================================================================= */

    /**
     * 添加一帧输入数据
     *
     * 将新帧加入帧缓冲区，补全上一帧的时长，并根据当前状态路由到
     * 匹配模式或跟踪模式。
     *
     * @param frame 输入帧
     * @return 是否匹配成功
     */
    public boolean addFrame(Frame frame) {
        // The frame's sequence number is its index before it is added: the first frame is 0.
        int beat = frames.size();
        if (frames.size() > 0) {
            Frame last = frames.get(frames.size() - 1);
            // A previous frame without a duration gets the timestamp gap, cut to int. Timestamps
            // 1000 and 1250 give 250.
            if (last.duration == 0) {
                last.duration = (int) (frame.timestamp - last.timestamp);
            }
        }
        frames.add(frame);

        // A set matcher bypasses window tracking completely, including the simple tracker.
        if (matcher != null) {
            return matchCurrent(frame, beat);
        }
        return track(frame, beat);
    }

    /* =======================================================================
     *  内部辅助
     * ======================================================================= */

    /**
     * 检查当前是否在最后一个候选
     *
     * @return 如果当前索引是最大索引且已在候选中
     */
    protected boolean isAtLastCandidate() {
        // True only when the current score is the highest ID and is still in the window.
        return currentIndex == maxIndex && candidateIndices.contains(currentIndex);
    }
}
