/*
 * Lets one object stand in for many callback and helper interfaces: each instance holds a target
 * and a kind code, and each interface method casts target to the type it needs and forwards the
 * call. In invoke, onSuccess and onFailure the kind code chooses which cast and call run. Most
 * other methods ignore kind and assume one fixed target type. The caller must therefore pair each
 * kind with a matching target, or the cast fails with ClassCastException when the method runs. The
 * only state is the target, and getReference and the view-event methods use the instance lock
 * while they read it.
 */
package hash.keccak;

import android.content.Context;
import android.os.Handler;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;
import android.util.JsonWriter;
import android.view.View;

import client.ClientListener;
import client.EventDetails;
import common.AsyncCallback;
import events.ViewEventListener;
import util.ErrorParcels;
import util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every method here reads target through a cast, so an instance is only usable through the
 * interfaces whose expected target type matches what it was built with.
 */
public final class DelegatingAdapter implements StateMixer, Trigger, ListenerCall, AsyncCallback, JsonParams, LatencyListener, RequestHook, ProtoEditor, ViewEventListener, ReferenceRegistry, FailureListener, ResultListener {
    /**
     * Selector fixed at construction. It is consulted only by invoke, onSuccess and onFailure; the
     * other methods behave the same for every kind.
     */
    public final int kind;
    /**
     * Public and non-final, so it can be replaced after construction. It may be null when the
     * int-only constructor is called with kind 13.
     */
    public Object target;

    /**
     * An IInterface argument selects this overload over the Object one, but the stored result is
     * the same: the service becomes the target.
     */
    public DelegatingAdapter(IInterface service, int kind) {
        this.kind = kind;
        target = service;
    }

    /**
     * Requires target to be a TaskOwner; the flush goes to that owner's worker field, read at call
     * time.
     */
    @Override
    public final void trigger() {
        ((TaskOwner) target).worker.flush();
    }

    /**
     * Forwards target to the listener, and kind decides what target and listener are cast to.
     * Kinds 8, 9, 14 and 15 have their own branches, and every other kind falls into the
     * UpdateData branch.
     */
    @Override
    public final void invoke(Object listener) {
        try {
            // The default branch catches every unlisted kind, so a new kind that forgets its case
            // is silently treated as an update rather than rejected.
            switch (this.kind) {
                case 8:
                    {
                        StatusInfo status = (StatusInfo) this.target;
                        ((StatusListener) listener).onStatus(status);
                        return;
                    }
                case 9:
                    {
                        ConfigData config = (ConfigData) this.target;
                        ((ConfigListener) listener).onConfig(config);
                        return;
                    }
                case 14:
                    {
                        EventDetails details = (EventDetails) this.target;
                        ((ClientListener) listener).onDetails(details);
                        return;
                    }
                case 15:
                    {
                        // The listener receives the pair unpacked, item first and key second. The
                        // item is cast to Item only here, so a wrong item type fails at this call.
                        KeyedItem keyedItem = (KeyedItem) this.target;
                        ItemListener itemListener = (ItemListener) listener;
                        Object item = keyedItem.item;
                        String key = keyedItem.key;
                        itemListener.onItem((Item) item, key);
                        return;
                    }
                default:
                    {
                        // Shares the enclosing try, so a ClassCastException from a mismatched
                        // target is rethrown through the same path as listener failures.
                        UpdateData update = (UpdateData) this.target;
                        UpdateListener updateListener = (UpdateListener) listener;
                        int level = DeviceInfo.apiLevel;
                        updateListener.onUpdate(update);
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // The rethrow helper returns nothing; the throw keyword only satisfies the compiler.
            // Whatever the listener threw, checked or not, leaves this method as the same object,
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Success path of the async callback. Kind 7 and kind 10 have their own branches, and every
     * other kind is treated as a file-descriptor result sent to a FileCallback target.
     */
    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 7:
                {
                    // The cast still runs even though the value is not read afterwards. A result
                    // that is not a Boolean throws ClassCastException before the completion is
                    // signalled.
                    Boolean value = (Boolean) result;
                    ((PendingResult) target).completion.signal();
                    return;
                }
            case 10:
                {
                    ResponseData response = (ResponseData) result;
                    ((ResponseRelay) target).listener.onResponse(response);
                    return;
                }
            // A RemoteException from the callback is logged and swallowed, so a client that can no
            // longer be reached does not fail the caller.
            default:
                {
                    ParcelFileDescriptor descriptor = (ParcelFileDescriptor) result;
                    try {
                        ((FileCallback) target).onFileReady(descriptor);
                    } catch (RemoteException e) {
                        Logger.warn("Service can't call client", e);
                    }
                    return;
                }
        }
    }

    /**
     * Writes a "params" object from target, which must be a byte array. The bytes go out either
     * inline as Base64 text or as a digest of that text, and the raw byte count is written in both
     * cases.
     */
    @Override
    public final void writeParams(JsonWriter writer) throws IOException {
        byte[] body = (byte[]) this.target;
        Object config = JsonLogConfig.instance;
        writer.name("params").beginObject();
        int length = body.length;
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into the output. The digest below is
        // taken over this exact string, line breaks included.
        String encoded = Base64.encodeToString(body, 0);
        // The threshold applies to the raw byte count, not the encoded length. For example, a
        // 9,999-byte body is written in full, while a 10,000-byte body is written only as a
        // digest.
        if (length < 10000) {
            writer.name("body").value(encoded);
        } else {
            // If the hasher returns null, neither "body" nor "bodydigest" is written, and the
            // object holds only "bodylength".
            String digest = BodyHasher.hash(encoded);
            if (digest != null) {
                writer.name("bodydigest").value(digest);
            }
        }
        // Always written, and it is the raw byte length, so an empty array gives "body" as an
        // empty encoding and a length of 0.
        writer.name("bodylength").value(length);
        writer.endObject();
    }

    /**
     * Requires target to be a Map, which the int-only constructor supplies for every kind except
     * 13. The method returns one shared AtomicReference per key, starting out empty.
     */
    public final AtomicReference getReference(String key) {
        // The check, the put and the read share one lock. Without it, two first callers could each
        // install their own reference and one would be lost, or a read could meet a resizing map.
        synchronized (this) {
            if (!((Map) target).containsKey(key)) {
                AtomicReference reference = new AtomicReference<>();
                ((Map) target).put(key, reference);
            }
            // Repeated calls with the same key return the same reference object, so a value set
            // through one caller is seen by all the others. HashMap also accepts a null key.
            return (AtomicReference) ((Map) target).get(key);
        }
    }

    /**
     * Elapsed time is the wall clock now minus the caller's start time. For example, a start of
     * 1,000 and a current time of 1,250 record 250 ms. The two null arguments fill recorder slots
     * that this path has no data for.
     */
    @Override
    public final void onRequestFailed(int type, long startMillis, String reason) {
        ((LatencyRecorder) this.target).recordFailure(type, System.currentTimeMillis() - startMillis, null, null, reason);
    }

    /**
     * Mirrors onSuccess: the kinds handled there explicitly ignore failures here, and every other
     * kind reports the error to its FileCallback.
     */
    @Override
    public final void onFailure(Throwable e) {
        switch (kind) {
            // For kinds 7 and 10 a failure is dropped, so nothing signals the completion or
            // notifies the response listener.
            case 7:
            case 10:
                return;
            default:
                // The Throwable is converted by ErrorParcels before it is sent. A RemoteException
                // while sending is logged, matching the success path.
                try {
                    ((FileCallback) target).onError(ErrorParcels.toParcel(e));
                } catch (RemoteException remoteException) {
                    Logger.warn("Service can't call client", remoteException);
                }
                return;
        }
    }

    /**
     * Builds an audio renderer and a video renderer from a PlayerConfig target. Both use the same
     * context and the same handler, and the returned array puts audio at index 0 and video at
     * index 1.
     */
    public final PlaybackRenderer[] createRenderers(Handler handler, VideoEventSink videoListener, AudioEventSink audioListener) {
        PlayerConfig config = (PlayerConfig) this.target;
        Context context = config.context;
        AudioOutputSupport support = AudioOutputSupport.DEFAULT;
        // An empty processor array gives a ProcessorChain with nothing in it.
        SoundProcessor[] processors = new SoundProcessor[0];
        AudioOutputBuilder builder = new AudioOutputBuilder();
        if (support == null) {
            Objects.requireNonNull(support, "Both parameters are null");
        }
        // The support value comes from the shared DEFAULT constant, so every audio output built
        // here is configured the same way.
        builder.support = support;
        builder.processorChain = new ProcessorChain(processors);
        AudioOutput output = new AudioOutput(builder);
        AudioTrackRenderer audioRenderer = new AudioTrackRenderer(context, handler, audioListener, output);
        Context videoContext = config.context;
        return new PlaybackRenderer[]{audioRenderer, new VideoTrackRenderer(videoContext, handler, videoListener)};
    }

    /**
     * Requires a FieldValue target. It rebuilds the outer message's inner message with that value
     * and installs it back in the outer builder.
     */
    @Override
    public final void apply(OuterBuilder builder) {
        FieldValue value = (FieldValue) this.target;
        // Starts from the outer message's current inner message, so any other inner fields already
        // present are kept and only the value is replaced.
        MessageBuilder innerBuilder = (InnerBuilder) ((OuterMessage) builder.instance).getInner().toBuilder();
        // Each copyOnWrite runs just before a write to that builder's instance. Keep this pairing
        // if more setters are added.
        innerBuilder.copyOnWrite();
        InnerMessage.setValue((InnerMessage) innerBuilder.instance, value);
        // The inner message is built completely before it is stored, so the outer builder receives
        // a finished value.
        builder.copyOnWrite();
        OuterMessage.setInner((OuterMessage) builder.instance, (InnerMessage) innerBuilder.build());
    }

    /**
     * General form: the target is stored exactly as given, with no check that it matches the kind.
     */
    public DelegatingAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Stores only the target and kind.
     */
    public DelegatingAdapter(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Every kind except 13 gets a fresh empty HashMap, which is what getReference needs. With kind
     * 13 the target stays null until it is assigned.
     */
    public DelegatingAdapter(int kind) {
        this.kind = kind;
        if (kind != 13) {
            target = new HashMap<>();
            return;
        }
    }

    // Bit-sliced mixing step that updates the cipher state in place; the byte arrays are not read.
    @Override
    public final void mix(byte[] input, byte[] output) {
        // Uses only AND, OR, XOR and NOT on ints, so bit i of each result depends only on bit i of
        // its inputs: each int carries 32 independent lanes. Each field is read, either into a
        // local or directly, before the statement that assigns that field. Every result is
        // therefore computed from the state as it was on entry, and moving a write above an
        // earlier read of the same field would change the output.
        CipherState state = (CipherState) this.target;
        int t1 = state.s29;
        int t2 = state.s45;
        // Precedence matters throughout: & binds tighter than ^, and ^ tighter than |. For
        // example, with t1 = 0b1100 and t2 = 0b1010, ~t2 & t1 is 0b0100, which is then XORed with
        // s149.
        int t3 = ~t2 & t1 ^ state.s149;
        int s53 = state.s53;
        int t4 = state.s103;
        int t5 = (s53 | t2) ^ t4;
        int t6 = t2 ^ t1;
        int t7 = t6 ^ s53;
        int t8 = ~s53;
        int t9 = t2 & t1;
        int t10 = s53 | t9;
        int t11 = t4 ^ t10;
        int t12 = ~t9 & t1;
        int t13 = t9 & t8;
        int t14 = t1 ^ t13;
        int t15 = state.s82;
        int t16 = state.s34;
        int t17 = ~t16;
        int t18 = t2 ^ t13;
        int t19 = t15 & t17 ^ state.s99;
        int t20 = state.s72 | t16;
        int t21 = (s53 | t12) ^ t4;
        int t22 = t20 ^ state.s100;
        int t23 = state.s50;
        int t24 = t19 ^ ~t22 & t23 ^ state.s7;
        int t25 = state.s26;
        int s2 = state.s2;
        // s25 is read into this expression and overwritten on the next line. Later steps use the
        // local t26, never the field.
        int t26 = state.s133 ^ (t25 & t16 ^ s2) ^ state.s73 ^ state.s85 ^ state.s25;
        state.s25 = t26;
        int s17 = state.s17;
        int t27 = ~t26;
        int t28 = s17 & t27;
        int t29 = t26 | s17;
        int t30 = state.s33;
        int t31 = ~(s17 ^ t29) & t30;
        int s9 = state.s9;
        int t32 = state.s106 | t26;
        int t33 = ~s9;
        int t34 = t17 & state.s117 ^ state.s155 ^ state.s132 ^ state.s57;
        int t35 = state.s41;
        int t36 = t34 & t35;
        state.s132 = t36;
        int t37 = state.s147 ^ t36;
        int s3 = state.s3;
        int t38 = state.s147 = (t37 | s3) ^ t34;
        int t39 = t36 ^ t30 & t36 ^ state.s102;
        int t40 = ~t36 & t35;
        state.s117 = t40;
        int t41 = ~t40 & t30;
        int t42 = ~t41 & s3;
        int t43 = state.s82 = t40 ^ t30;
        int t44 = ~t34;
        int t45 = t30 & (t35 & t44);
        state.s100 = t45;
        int t46 = ~t45 & s3;
        int t47 = state.s119 ^ t34;
        int t48 = state.s49;
        // Parses as (t47 ^ (t26 | (t47 | s3))) | t48. The final OR applies to the whole XOR, not
        // just its right side.
        int t49 = t47 ^ (t26 | (t47 | s3)) | t48;
        int t50 = t30 & t34;
        state.s119 = t50;
        int t51 = ~s3;
        int t52 = state.s56 = t50 & t51;
        int t53 = state.s154 ^ ~t35 & t34;
        state.s154 = t53;
        int t54 = t34 | t35;
        state.s138 = t54;
        int t55 = state.s102 = t42 ^ (state.s66 ^ t54) ^ (t39 | t26);
        int t56 = t34 ^ t35;
        state.s66 = t56;
        int t57 = t30 & t56;
        // Chained assignment: s81 receives the inner expression, then s105 becomes that value
        // XORed with its old s105, and t58 keeps the new s105.
        int t58 = state.s105 = (state.s81 = (t48 | (~(t40 ^ t57) & s3 ^ t50) & t27 ^ t52) ^ t55) ^ state.s105;
        int t59 = state.s143 = state.s143 ^ t56 ^ s3;
        int t60 = state.s106 = t43 ^ (t56 ^ t41) & t51 ^ t32;
        int t61 = state.s99 = (t46 ^ t54) & t27 ^ (t43 ^ s3 & t56);
        // s155 is assigned inside the expression before it takes part in the XOR. s0 then becomes
        // the result XORed with its own old value.
        int t62 = state.s0 = ~t48 & ((state.s155 = t53 ^ (t36 ^ t57 | s3)) ^ (s3 & t53 | t26)) ^ t60 ^ state.s0;
        // Three fields in one chain: s124 is set first, s74 is derived from it, and s14 is XORed
        // with the s74 value.
        state.s14 = (state.s74 = (state.s124 = (t45 ^ (~t56 & t30 ^ t54 | s3)) & t27 ^ t59) ^ t49) ^ state.s14;
        // The compound ^= updates s144 and yields the new value, so t63 uses s144 after its
        // change.
        int t63 = (t38 ^ (t26 | (state.s144 ^= t56) ^ s3 & t44) | t48) ^ t61 ^ state.s36;
        state.s36 = t63;
        int s6 = state.s6;
        int t64 = s6 | t63;
        int t65 = (state.s130 | state.s59) ^ state.s18;
        int t66 = state.s48;
        int t67 = t9 ^ t13;
        int t68 = t6 & t8;
        int t69 = t65 ^ t66;
        int t70 = state.s70 & t69 ^ state.s123;
        int t71 = ~state.s150 & t69 ^ state.s122;
        int t72 = state.s86;
        int t73 = ~t72;
        int t74 = ~state.s131;
        int t75 = state.s153 ^ t74 & t69;
        int t76 = ~state.s93;
        int t77 = (state.s114 ^ t76 & t69 | t72) ^ t70 ^ state.s37;
        int t78 = t77 | t4;
        int t79 = t24 & ~(state.s157 ^ t78);
        int t80 = state.s146;
        int t81 = ~t80 & t77 ^ t67;
        int s61 = state.s61;
        int t82 = ~(t81 ^ t81 & t24) & s61;
        int t83 = t24 & (t68 ^ (t77 | t10));
        int t84 = ~t77;
        int t85 = t24 & ~(state.s89 ^ t11 & t84);
        int t86 = t7 ^ t77 ^ t24 & ~(t9 ^ t67 & t84) ^ (s53 ^ state.s158 & t84 ^ t79) & s61 ^ s2;
        state.s2 = t86;
        int t87 = state.s135;
        int t88 = t87 | t86;
        int t89 = ~t5 & t77 ^ t80;
        int t90 = ~t86;
        int t91 = t87 & t90;
        int t92 = t87 ^ t88;
        int t93 = t3 ^ t78;
        int t94 = t80 ^ (t77 | t21);
        int s21 = state.s21;
        int t95 = s21 & t84;
        int t96 = t18 ^ t80 & t84;
        int s5 = state.s5;
        int t97 = t77 | s5;
        int t98 = s21 & t97;
        int t99 = t1 & ~(t97 & ~s5 ^ t98);
        int t100 = t84 & s5;
        int t101 = t100 ^ t98 ^ state.s101;
        int t102 = state.s84;
        int t103 = t100 & s21 ^ s5;
        int t104 = t77 & s5;
        int t105 = state.s120 ^ t1 & ~(s21 & t104);
        int s121 = state.s121;
        int t106 = t105 ^ t101 & t102;
        int t107 = t106 | s121;
        int t108 = t94 ^ t83;
        int t109 = ~t104;
        int t110 = s21 & t109;
        int t111 = t1 & ~t110;
        int t112 = t106 & s121;
        int t113 = ~(state.s96 ^ (t110 ^ t77)) & t102;
        int t114 = t1 & (t104 ^ t95);
        int t115 = t109 & s5;
        int t116 = ~t115 & s21 ^ t77;
        int t117 = t113 ^ (t99 ^ t116);
        int t118 = ~(t114 ^ (t115 ^ t95)) & t102 ^ (t1 & ~(t104 ^ s21 & t77) ^ t103);
        // s149 was read on entry into t3 and is overwritten only here, after all uses of the entry
        // value.
        int t119 = state.s149 = (t117 | s121) ^ t118 ^ t69;
        int t120 = ~t88;
        int t121 = t117 & s121 ^ t118 ^ t16;
        state.s34 = t121;
        int t122 = ~t121;
        int s52 = state.s52;
        int t123 = t111 ^ t116 ^ ~(t103 ^ t114) & t102;
        int t124 = state.s52 = t123 ^ t112 ^ s52;
        int t125 = t123 ^ t107 ^ state.s62;
        state.s62 = t125;
        int t126 = ~t62;
        state.s153 = t62 ^ t125 & t126;
        state.s122 = t125 & t62;
        int t127 = t92 & t122;
        int t128 = state.s22 = t96 ^ t24 & ~(t14 ^ (t77 | t6)) ^ t82 ^ state.s22;
        int t129 = s61 & ~(t12 ^ t24 & ~(t68 ^ (state.s98 | t77)));
        int t130 = state.s4 ^ (t108 ^ t129);
        state.s4 = t130;
        int s20 = state.s20;
        // s98 is assigned inside the expression, after its entry value was last read into t129.
        state.s112 = ~(state.s98 = t130 & s20) & s20;
        int t131 = ~s20;
        int t132 = state.s104 = t130 & t131;
        int t133 = ~t63;
        state.s77 = t132 & t133;
        int t134 = ~t130;
        state.s88 = (state.s70 = s20 & t134) & t63;
        state.s146 = t130 ^ s20;
        state.s101 = t131 & (state.s129 = s20 | t130);
        int t135 = t89 ^ t85 ^ (t93 ^ ((t77 | t9) ^ state.s113) & t24) & s61 ^ state.s16;
        state.s16 = t135;
        int t136 = t72 | ~state.s107 & t69 ^ state.s13;
        int t137 = state.s111 & t69;
        int t138 = state.s110 ^ t137 ^ t71 & t73 ^ state.s15;
        int t139 = state.s39;
        int t140 = t138 ^ t139;
        int t141 = state.s31;
        int t142 = state.s151 ^ t140 & t141 ^ state.s71;
        int t143 = ~s61 & t138;
        int t144 = ~t139;
        int t145 = (t143 ^ t143 & t144) & t141;
        int t146 = t141 & (t143 ^ t139);
        int t147 = t143 | t139;
        int t148 = t138 ^ s61;
        int t149 = t148 ^ state.s136;
        int s68 = state.s68;
        int t150 = t138 & t144;
        int t151 = t150 ^ s68;
        int s23 = state.s23;
        int t152 = ~s23;
        int t153 = s23 | (s61 | t143) & t144 ^ (t148 ^ t150) & t141;
        int t154 = t138 | s61;
        int t155 = ~t154 & t141 ^ t140 ^ state.s79;
        int t156 = t154 | t139;
        int t157 = ~t138 & s61;
        int t158 = state.s160 ^ (t148 ^ ((~t157 & s61 | t139) ^ t157) & t141);
        int t159 = t24 & ~(t145 ^ (state.s76 ^ t157) & t152);
        int t160 = state.s32 ^ (t155 ^ t159);
        state.s32 = t160;
        int t161 = ~t135 & t160;
        int t162 = t62 | t160;
        int t163 = t160 & t135;
        int t164 = t163 & t62;
        int t165 = ~t160;
        int t166 = ~t161;
        int t167 = t135 ^ t160;
        int t168 = t62 | t167;
        int t169 = state.s50 = t158 ^ t24 & (state.s142 ^ ((t157 | t139) ^ t146)) ^ t23;
        int t170 = t138 & s61;
        int t171 = t142 ^ ((t147 ^ t170 | t141) ^ state.s128 ^ state.s94) & t24 ^ state.s28;
        state.s28 = t171;
        int t172 = t171 | s6;
        int t173 = t63 & ~t172;
        int t174 = t171 | t63;
        int t175 = ~t171;
        int t176 = s6 & t175;
        int t177 = t176 & t133;
        int t178 = t170 & t144;
        // s54 takes its own XOR update, and s68 is then that new s54 masked by ~t62, because t126
        // is ~t62.
        state.s68 = (state.s54 = ~t178 & t141 ^ (t156 ^ t138) ^ t153 ^ t24 & ~(t149 ^ t178 & t141 ^ t151 & t152) ^ state.s54) & t126;
        int t179 = t69 & ~state.s115 ^ state.s95 ^ t136 ^ state.s19;
        int t180 = ~t179;
        int t181 = s3 & t180;
        int t182 = state.s134;
        int t183 = t182 ^ t181;
        int s11 = state.s11;
        int t184 = ~s11;
        int t185 = state.s162 | t179;
        int t186 = state.s91;
        int t187 = state.s92;
        int s116 = state.s116;
        int t188 = s116 ^ t187 & t180;
        int t189 = t179 | t186;
        int t190 = t185 ^ t186 ^ s11;
        int t191 = s3 ^ t189 ^ state.s108;
        int t192 = state.s35;
        int t193 = t179 | t192;
        int t194 = s11 | t186 ^ t193;
        int t195 = t182 & t180;
        int t196 = t182 ^ t195;
        int t197 = t34 | state.s126 ^ t196;
        int t198 = t34 | t183 & t184 ^ t196;
        int t199 = state.s27;
        int t200 = t196 ^ state.s161;
        int t201 = s116 & t180;
        int s75 = state.s75;
        int t202 = t135 & t165;
        int t203 = t202 | t160;
        int t204 = t135 | t160;
        int t205 = t160 & t166;
        int t206 = (t187 ^ t195 ^ s75) & t44;
        int s125 = state.s125;
        int t207 = t201 ^ t186;
        int t208 = state.s42 = t188 ^ s11 & ~t207 ^ (t34 | t192 ^ (t192 ^ t201) & s11)
                ^ ~((s11 | t179) ^ (t34 | t193 ^ ~(s116 ^ t179) & s11)) & t199 ^ state.s42;
        int t209 = t207 ^ (t181 | s11) ^ t198 ^ ~(t179 ^ (t196 ^ (t187 ^ t192 & t180) & s11) & t44) & t199 ^ state.s38;
        state.s38 = t209;
        int t210 = (state.s163 | t179) ^ s125;
        int t211 = t199 & ~(t200 ^ (t210 ^ t194) & t44) ^ (t189 ^ (s3 ^ t180 & s125) & s11 ^ t197) ^ state.s24;
        state.s24 = t211;
        int t212 = t86 | t211;
        int t213 = t212 ^ t88;
        int t214 = ~(t213 ^ t119 & t120) & t160;
        int t215 = t119 | (t87 | t212);
        int t216 = t87 | t211;
        int t217 = t86 ^ t211;
        int t218 = t119 | t217;
        int t219 = ~t87;
        int t220 = t217 & t219;
        int t221 = t86 ^ t220;
        int t222 = t217 ^ t87;
        int t223 = t62 | t211 & t160;
        int t224 = t211 & t203 ^ t160;
        int t225 = t86 & ~t211;
        int t226 = ~t119;
        int t227 = t225 | t211;
        int t228 = t227 ^ t87;
        int t229 = t211 & t86;
        int t230 = (t213 ^ t225 & t226) & t160;
        int t231 = t229 ^ t229 & t219;
        int t232 = ~(t221 ^ t229 & t226) & t160;
        int t233 = t119 | t229;
        int t234 = t167 ^ t211;
        int t235 = ~(t215 ^ t225) & t160;
        int t236 = t211 & t163;
        int t237 = t236 ^ t168;
        int t238 = ~(t231 ^ t218) & t160;
        int t239 = t211 ^ t88;
        int t240 = t163 ^ ~t202 & t211;
        int t241 = ~t239 & t119;
        int t242 = ~t167 & t211 ^ t167;
        int t243 = t211 & t90;
        int t244 = ~t204;
        int t245 = ~t243 & t211;
        int t246 = t87 | t245;
        int t247 = t243 ^ t243 & t219;
        int t248 = ~t247 & t160;
        int t249 = t87 | t243;
        int t250 = ~(t243 ^ t249) & t119;
        int t251 = (t245 ^ t211 & t219 ^ (t243 | t119)) & t160;
        int t252 = (t119 | t227 ^ t249) ^ (t245 ^ t220) ^ t160;
        int t253 = t62 | t211 & t166 ^ t205;
        int t254 = t161 ^ t253;
        int t255 = t211 & t165;
        int t256 = t62 | t202 ^ t255;
        int t257 = t62 | ~t205 & t211 ^ t167;
        int t258 = t160 ^ t255;
        int t259 = t258 & t126;
        int t260 = t62 | t258;
        int t261 = t160 ^ t211 & t161;
        int t262 = t62 | t261;
        int t263 = t62 | t255;
        int t264 = t62 & (t135 ^ t236);
        int t265 = state.s87;
        int t266 = t31 & t33;
        int t267 = (t191 ^ (t34 | t210 ^ t265)) & t199 ^ (t190 ^ t206) ^ state.s44;
        state.s44 = t267;
        int t268 = ~s6;
        int t269 = ~t267 & s6;
        int t270 = t269 & t175;
        int t271 = (t269 ^ t270) & t133;
        int t272 = t267 & t268;
        int t273 = (t272 ^ t270) & t133;
        int t274 = t267 ^ s6;
        int t275 = t274 & t175;
        int t276 = t267 & s6;
        state.s162 = t276;
        int t277 = ~t276 & s6;
        int t278 = t277 ^ t174;
        int t279 = t272 ^ (t171 | t277) ^ t63;
        int t280 = t277 ^ t172;
        int t281 = t280 & t133;
        int t282 = t276 ^ t176;
        int t283 = t282 ^ t177;
        int t284 = t276 & t175 & t133;
        int t285 = t171 | t276;
        int t286 = t267 | s6;
        int t287 = t286 & t175;
        int t288 = t171 | t286;
        int t289 = t286 ^ t288 ^ t63;
        int t290 = t272 ^ t288 ^ t64;
        int t291 = (t276 ^ t287) & t133;
        int t292 = t286 & t268;
        state.s87 = t292;
        int t293 = t292 ^ t275;
        int t294 = t293 ^ t177;
        int t295 = t63 & ~t293;
        int t296 = state.s111 = t276 ^ (t171 | t292);
        int t297 = t63 | t287 ^ t292;
        int t298 = t75 ^ (state.s78 & t69 ^ state.s69 | t72) ^ state.s1;
        state.s1 = t298;
        int t299 = s17 & t298;
        int s63 = state.s63;
        int t300 = t299 ^ t299 & t27;
        int t301 = t30 & t300;
        int t302 = t298 ^ s17;
        int t303 = t26 | t302;
        int t304 = t30 & ~(t299 ^ t29) ^ t266 | s63;
        int t305 = t302 ^ t28;
        int t306 = t302 ^ t302 & t27;
        state.s78 = (s9 | t305 ^ t30 & ~(t302 ^ t303)) ^ (t306 ^ t30 & (t26 | s17 & ~t299)) | s63;
        int t307 = t30 & t305;
        int t308 = ~t30;
        int t309 = t30 & ~t300;
        int t310 = ~s17;
        int t311 = t298 & t310 ^ t26;
        int t312 = t26 | t298;
        int t313 = t298 | s17;
        state.s103 = t311 ^ t30 & t313 ^ (t298 ^ t303 ^ ~t312 & t30) & t33;
        int t314 = t305 & t308;
        int t315 = t280 ^ t273;
        int t316 = t296 ^ t281;
        int t317 = t282 ^ t297;
        int t318 = (state.s65 | t298) ^ state.s97 ^ state.s60;
        state.s60 = t318;
        state.s65 = t209 | t318;
        int t319 = s63 & (t306 ^ t301 ^ (s9 | t307 ^ t313 & t310));
        // s108 is set inside the parentheses, and s75 is that value ORed with t128.
        state.s75 = (state.s108 = ~t128 & t318) | t128;
        state.s163 = t128 | t318;
        int t320 = state.s3 = t279 ^ t318 & (t277 ^ t284) ^ (t271 ^ t318 & t278 | t124) ^ s3;
        int t321 = state.s115 = ~(t274 ^ t288 ^ t291) & t318 ^ (t280 ^ t295) ^ (t124 | t292 ^ t273 ^ ~t285 & t318) ^ s17;
        state.s59 = t318 & t128;
        int t322 = ~(state.s126 = ~t318 & t128);
        state.s71 = t209 & t322;
        state.s92 = t128 & t322;
        int t323 = (t124 | t289 ^ t318 & t290) ^ (~t173 & t318 ^ t316) ^ s23;
        state.s23 = t323;
        int t324 = (t318 & t283 ^ t317) & ~t124 ^ (t315 ^ t318 & ~t294) ^ s5;
        state.s5 = t324;
        state.s160 = t128 ^ t318;
        int t325 = state.s10 = (state.s127 | t298) ^ state.s80 ^ state.s10;
        int t326 = t298 & t27;
        int t327 = s17 ^ t326 ^ t309;
        int t328 = t298 ^ t312;
        state.s80 = s9 | t303 ^ t30 & ~t328;
        int t329 = t217 ^ t250;
        int t330 = t239 ^ (t217 ^ t246) & t226;
        int t331 = t202 ^ t211 & t244;
        int t332 = t221 ^ t241;
        int t333 = t222 ^ t233;
        int t334 = t216 ^ t231 & t226;
        int t335 = t228 ^ t225 & t219 & t226;
        int t336 = t311 ^ t314;
        int t337 = t234 ^ t264;
        int t338 = t242 ^ t263;
        int t339 = t234 ^ t262;
        int t340 = t261 ^ t260;
        int t341 = t211 ^ t259;
        int t342 = t211 & t202 ^ t257;
        int t343 = t240 ^ t256;
        int t344 = t331 ^ t253;
        int t345 = t247 ^ t251;
        int t346 = t329 ^ t248;
        int t347 = t330 ^ t214;
        int t348 = t333 ^ t235;
        int t349 = t335 ^ t230;
        int t350 = (state.s137 | t298) ^ state.s152 ^ state.s8;
        state.s8 = t350;
        int t351 = t125 & (t254 ^ t350 & (t224 ^ t223));
        int t352 = t334 ^ t232;
        int t353 = ~t125;
        int t354 = t332 ^ t238;
        // s41 was read into t35 at the start and is replaced here with a value that XORs t35 back
        // in.
        int t355 = state.s41 = t343 ^ t350 & t340 ^ (t125 | t164 ^ t350 & t261) ^ t35;
        int t356 = t339 ^ ~t341 & t350;
        int t357 = t356 ^ (t342 ^ t350 & t237 | t125) ^ t199;
        state.s27 = t357;
        int t358 = ~t357;
        int t359 = t324 & t358;
        state.s157 = t324 ^ t359;
        state.s142 = t357 | t324;
        state.s76 = t324 ^ t357;
        state.s161 = t359;
        int t360 = state.s31 = t356 ^ t351 ^ t141;
        int t361 = (t350 & t338 ^ t344) & t353 ^ (t337 ^ t350 & t162) ^ t102;
        state.s84 = t361;
        int t362 = ~t361;
        int t363 = state.s64 & ~t298 ^ state.s145 ^ state.s58;
        state.s58 = t363;
        int t364 = t208 & t363;
        int t365 = t324 | t361;
        int t366 = t121 ^ t363;
        int t367 = t208 & t366;
        int t368 = t324 & t362;
        int t369 = ~t363;
        int t370 = t121 & t369;
        int t371 = t121 | t363;
        int t372 = t363 & t122;
        int t373 = ~t372;
        int t374 = t169 & t373;
        int t375 = t336 ^ (s9 | t326 & t308) ^ t304 ^ state.s40;
        state.s40 = t375;
        int t376 = ~t345 & t375 ^ t346 ^ t138;
        state.s15 = t376;
        state.s140 = ~t323 & t376;
        state.s133 = t323 & t376;
        state.s158 = (state.s89 = t347 ^ ~t349 & t375 ^ t298) & t321;
        int t377 = t252 ^ ~t354 & t375 ^ t77;
        state.s37 = t377;
        int t378 = ~t324;
        int t379 = t324 | t377;
        int t380 = t348 ^ t375 & t352 ^ t179;
        state.s19 = t380;
        int t381 = t363 & t373;
        state.s93 = t380 & t358;
        state.s159 = t380 | t357;
        int t382 = (state.s116 = t327 ^ (s9 | t328 ^ t30 & t326)) ^ t319 ^ t25;
        state.s26 = t382;
        int t383 = t208 & (~t371 & t382);
        int t384 = t208 | t382 & t369;
        int t385 = t371 ^ t382;
        int t386 = t208 & (t382 & t121 ^ t363);
        int t387 = t373 & t382;
        int t388 = t370 ^ t387;
        int t389 = t208 & t388;
        int t390 = t382 & (t363 | t370);
        int t391 = t169 & (t121 ^ t390 ^ t364);
        int t392 = t86 | (t87 | t382);
        int t393 = t382 & t122;
        int t394 = t366 ^ t393;
        int t395 = t208 & t394;
        int t396 = ~t208;
        int t397 = ~t381 & t382 ^ t363;
        int t398 = t382 & t87;
        state.s94 = t398;
        int t399 = t92 ^ t398 & t122;
        int t400 = ~t58;
        int t401 = t398 & t90;
        int t402 = t87 ^ t382;
        state.s97 = t402;
        int t403 = (t372 ^ t387) & t396 ^ t388 ^ t374;
        int t404 = t402 ^ t392;
        int t405 = t58 | t121 & t404;
        int t406 = t86 | t402;
        int t407 = t325 & (t382 ^ t392 ^ (t406 | t121) ^ (t58 | t398 ^ (t398 ^ t86 | t121)));
        int t408 = t406 & t122;
        int t409 = t382 & t219;
        int t410 = t121 & ~t404;
        state.s96 = (t409 ^ t127) & t400;
        int t411 = state.s152 = t409 ^ t86;
        int t412 = t363 ^ t393;
        int t413 = t121 & ~(t398 ^ (t86 | ~t409 & t382));
        int t414 = ~t366 & t382 ^ t366;
        int t415 = ~t414 & t208;
        int t416 = state.s7 = (~t370 & t382 ^ t366 | t208) ^ t412 ^ t169 & (~t412 & t208 ^ t397)
                ^ (t130 | t381 ^ t389 ^ t169 & ~(t414 ^ t367)) ^ t24;
        int t417 = ~(t372 ^ t382 & t372) & t208 ^ t385 ^ t391;
        int t418 = t383 ^ t385;
        int t419 = t377 & t378;
        state.s136 = t416 & (t360 | t376);
        int t420 = t381 ^ t393;
        int t421 = ~t420 & t208;
        int t422 = t382 & t363 ^ t366;
        int t423 = t169 & ~(t394 & t396 ^ t412) ^ (t422 ^ t384) ^ (t130 | t386 ^ t169 & (t121 ^ t208 & t422)) ^ s21;
        state.s21 = t423;
        int t424 = t377 & ~t423;
        int t425 = t377 & ~t424;
        state.s107 = (t424 ^ t379) & t362 ^ t423;
        int t426 = t324 | t424;
        int t427 = ~t377 & t423;
        int t428 = t324 | t427;
        int t429 = t377 | t427;
        state.s85 = t423 ^ t429 & t378 ^ (t361 | t429 ^ t428);
        state.s110 = t427 & t378 ^ t424 ^ t368;
        int t430 = (t377 | t423) ^ t419;
        state.s113 = t361 & ~t430 ^ t423;
        state.s73 = t430 ^ (t361 | t377 ^ t426);
        int t431 = t423 ^ t324 | t361;
        state.s145 = t424 & t378 ^ t431;
        state.s95 = t431 ^ (t425 ^ t428);
        state.s120 = t423 ^ t377 ^ t426 ^ t365;
        int t432 = t403 ^ (t169 & (t390 ^ t415) ^ t418) & t134 ^ t34;
        state.s57 = t432;
        // s79 and s72 receive the same value, and s131, s150 and s128 below also share one value,
        // t433.
        state.s79 = state.s72 = ~t355 & t432;
        int t433 = t432 & t355;
        state.s131 = t433;
        state.s150 = t433;
        state.s13 = t432 & t320;
        state.s127 = t320 & (t432 ^ t355);
        state.s128 = t433;
        state.s47 = (t420 ^ t421 ^ t169 & ~(t370 ^ t390 ^ t395)) & t134 ^ t417 ^ state.s47;
        int t434 = t87 & ~t382;
        state.s114 = t434;
        int t435 = (t382 | t434) & t90;
        int t436 = t87 ^ t435;
        state.s139 = t436;
        int t437 = t436 ^ t408 ^ t405 ^ t407 ^ t26;
        state.s134 = t437;
        // s137 and s164 end up equal, and so do s86 and s151 on the next lines.
        int t438 = state.s137 = t321 | t437;
        int t439 = state.s86 = t437 & ~t321;
        state.s164 = t438;
        state.s151 = t439;
        state.s69 = t436 ^ t410;
        state.s64 = t325 & ~(t401 ^ t435 & t122);
        int t440 = t86 | t434;
        int t441 = t87 ^ t440;
        state.s141 = (t58 | t86 ^ (t434 ^ t91 | t121)) ^ (t402 ^ t441 & t122);
        int t442 = t325 & ~(t92 ^ t121 & (t434 & t90 ^ t434) ^ t399 & t400)
                ^ (t402 ^ t413 ^ (t411 ^ t121 & t441) & t400) ^ t139;
        state.s39 = t442;
        int t443 = state.s123 = ~t360 & t442;
        state.s91 = t360 ^ t442;
        state.s125 = t443;
        // s48 and s118 receive the same value, just as s123 and s125 share t443 above.
        state.s48 = state.s118 = t442 & t360;
        state.s67 = t402 ^ t440;
    }

    /**
     * Skips silently when no listener is set. The check and the call both happen under the
     * instance lock, so a concurrent change to target cannot take effect between them.
     */
    @Override
    public final synchronized void onEventStarted() {
        ViewEventListener listener = (ViewEventListener) this.target;
        if (listener != null) {
            listener.onEventStarted();
            return;
        }
    }

    /**
     * Same elapsed-time rule as the failure path, but this records a latency rather than a
     * failure.
     */
    @Override
    public final void onRequestCompleted(int type, long startMillis) {
        ((LatencyRecorder) this.target).recordLatency(type, System.currentTimeMillis() - startMillis);
    }

    @Override
    public final synchronized void onEventFinished() {
        ViewEventListener listener = (ViewEventListener) this.target;
        if (listener != null) {
            listener.onEventFinished();
            return;
        }
    }

    /**
     * Like the other view-event methods, it forwards only to a non-null target while holding the
     * instance lock.
     */
    @Override
    public final synchronized void onViewEvent(View view) {
        ViewEventListener listener = (ViewEventListener) this.target;
        if (listener != null) {
            listener.onViewEvent(view);
            return;
        }
    }

    /**
     * T is inferred at the call site as an unchecked type, so the compiler allows any Throwable
     * through without a throws clause. The method always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
