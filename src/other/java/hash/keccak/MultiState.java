/*
 * Wraps one state object and an integer tag behind seven callback and service interfaces. Each
 * interface method casts state to the type it needs, so only the methods that match the object
 * given to the constructor work; the others throw ClassCastException. A ByteBuffer state feeds
 * byte ranges to message digests and reports its size. A CipherState state is advanced by permute.
 * A ResultSink state is locked by dispatch and releaseResources. The tag, kind, only steers
 * dispatch: 3 selects the text action on a HostView and every other value takes the ResultSink
 * path.
 */
package hash.keccak;

import android.content.Context;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Objects;

public class MultiState implements DigestSource, BlockPermutation, Dispatcher, AdServiceStarter, ResultCallback, Releasable, Attachable
{
    /**
     * Set once by a constructor and never replaced. Its runtime type, not kind, decides which
     * interface methods can run without a cast failure.
     */
    public final Object state;
    /**
     * The shown constructors store 0 for a ByteBuffer, 9 for Defaults.INSTANCE, 2 for a
     * CipherState and 7 for a map, or any caller-chosen value. Only dispatch reads it.
     */
    public final int kind;

    public MultiState(ByteBuffer byteBuffer) {
        kind = 0;
        // The slice starts at the argument's current position and has its own position and limit,
        // so updateDigests never moves the caller's indices. For example, a 100-byte buffer at
        // position 10 with limit 60 gives a slice of capacity 50, and digest offsets count from
        // byte 10.
        state = byteBuffer.slice();
    }

    public MultiState() {
        kind = 9;
        // Every instance built this way holds whatever Defaults.INSTANCE refers to at construction
        // time, so such instances share one object.
        state = Defaults.INSTANCE;
    }

    public MultiState(CipherState cipherState) {
        kind = 2;
        state = cipherState;
    }

    public MultiState(int n) {
        kind = 7;
        // The initial capacity comes from the MapSizes helper for n entries. A LinkedHashMap keeps
        // its keys in insertion order.
        state = new LinkedHashMap<>(ui.view.MapSizes.capacity(n));
    }

    public MultiState(Object o, int n) {
        // Pairs any object with any tag, so the caller must keep them consistent. For example,
        // kind 3 needs a HostView, or dispatch fails on the cast.
        kind = n;
        state = o;
    }

    @Override
    public final void permute(byte[] input, byte[] output) {
        // One bitsliced mixing round over the shared cipher state; the arguments are not read.
        CipherState st = (CipherState) state;
        // Only &, |, ^ and ~ appear below: no shifts, rotations or arithmetic. Bit i of every
        // result therefore depends only on bit i of the fields read, and the 32 bit positions act
        // as independent parallel instances.
        int t1 = st.X;
        int t2 = st.H;
        int t3 = t1 & t2;
        int t4 = ~t1;
        int t5 = t2 & t4;
        int t6 = ~t5 & t2;
        int t8 = t1 | t2;
        int t9 = st.X0;
        int o = st.o;
        int t10 = t9 ^ o;
        int t11 = st.P0 ^ t10 ^ st.x0;
        int g = st.g;
        int t12 = ~g;
        int t13 = t11 & t12 ^ st.n0 ^ st.Z;
        // Z is read into t13 before it is replaced, so the old Z feeds this call and the new one
        // is kept for the next.
        st.Z = t13;
        int t14 = t10 ^ st.J0 ^ st.F1 ^ st.w0 ^ st.D;
        st.D = t14;
        int b0 = st.b0;
        int n = st.n;
        int t15 = ~st.A0 & n;
        int t16 = st.O0 ^ t15;
        int t17 = st.I1;
        int t18 = ~b0;
        int t19 = st.D0;
        int t20 = st.L;
        int t21 = (~n & t17 ^ t19) & t20;
        int t22 = ~st.y1 & n;
        int t23 = st.D1 ^ t22;
        int t24 = (n & t19 ^ st.z0) & t20;
        int t25 = st.z1 & n;
        int t26 = st.F0 ^ t25;
        // The old h0 is cached here because st.h0 is overwritten further down, while t28, t30 and
        // the final XOR of that update still need the value from before the write.
        int h0 = st.h0;
        int t27 = t26 ^ t24;
        int t28 = h0 | t27;
        int t29 = ~st.K1 & n;
        int t30 = t27 & h0;
        int t31 = st.J1 ^ t29;
        int t32 = st.G1;
        int t33 = ~(~t32 & n ^ st.x1) & t20;
        int a0 = st.a0;
        int t34 = t31 ^ t21;
        int t35 = t33 ^ t16;
        int t36 = t35 & ~h0 ^ t34 ^ a0;
        // From here on t36, the new a0, is what the following terms use; the old value survives
        // only in this expression.
        st.a0 = t36;
        int t37 = t36 ^ g ^ st.K0;
        int t38 = t36 | g;
        int t39 = st.S;
        int t40 = st.C;
        int s0 = st.s0;
        int t41 = t36 ^ t39;
        int t42 = ~t36 & g;
        int t43 = ~t40;
        int t0 = st.i0;
        int t44 = t0 & (t42 & t43);
        int t45 = st.u0 ^ t42;
        int t46 = t39 & t42;
        int t47 = ~(~t42 & t39 ^ st.p1) & t0 ^ (~(~t38 & t39) & t40 ^ s0);
        int t48 = t36 & g;
        int t49 = (t48 ^ t46) & t43;
        int t50 = t48 & t39;
        int t51 = s0 ^ (t38 ^ t50 | t40);
        int t52 = ~((t50 ^ t36 | t40) ^ st.E1) & t0;
        int t53 = st.e1 ^ t36;
        int t54 = t53 & t43;
        int t55 = t0 & t54;
        int t56 = t36 & t12;
        int t57 = g | t56;
        int t58 = t0 & (t57 ^ t46 ^ t54);
        int t59 = t41 ^ t43 & t57;
        int t60 = ~(st.B0 ^ t57) & t0;
        // The old K is cached because the rewrite of st.K near the end XORs its result with this
        // earlier value.
        int t61 = st.K;
        int t62 = ~(t45 ^ t60) & t61;
        int t63 = t47 ^ (t41 ^ t39 & t57 & t40 ^ t44) & t61 ^ st.f;
        st.f = t63;
        int t64 = ~t63;
        int t65 = t13 & t64;
        int t66 = t63 | t13;
        int t67 = t13 ^ t63;
        int t68 = ~(t13 & t63);
        int t69 = t14 & t64;
        int t70 = t63 | t14;
        st.n0 = t69;
        // Java evaluates the whole right side, including the old st.r, before assigning. t71
        // therefore carries the new r into later terms.
        int t71 = st.r = t52 ^ t59 ^ ~(t49 ^ ~t56 & t39 ^ st.Q0) & t61 ^ st.r;
        int t72 = t51 ^ t58 ^ ~((t56 ^ t46) & t40 ^ t53 ^ t55) & t61 ^ st.d;
        st.d = t72;
        int t73 = st.J;
        int t74 = ~t73;
        int t75 = t72 & t73;
        int t76 = st.x = t62 ^ (t37 ^ t0 & ~((t56 ^ t39 & t56) & t40)) ^ st.x;
        int k0 = st.k0;
        int t77 = t63 & t68;
        int t78 = t34 ^ h0 & ~t35 ^ k0;
        st.k0 = t78;
        int t79 = st.M;
        int t80 = t79 & t78;
        int c0 = st.c0;
        int t81 = ~t78;
        int t82 = c0 & t81;
        int t83 = t79 & t82;
        int t84 = st.E;
        int t85 = ~t84;
        int t86 = st.H1 & t81;
        int t87 = st.C0;
        int t88 = t86 ^ t87;
        int t89 = st.s1 & t78 ^ t87;
        int t90 = c0 ^ t78;
        int t91 = st.b1 ^ t90;
        int t92 = ~t91 & t84;
        int t93 = t79 & t90;
        int t94 = st.U0 ^ (t82 ^ t93) & t84;
        int a = st.a;
        int t95 = ~t90 & t79 ^ c0;
        int t96 = t79 & t81;
        int t97 = ~st.G0;
        int t98 = ~t94 & a;
        int t99 = st.H0 ^ t97 & t78;
        int t100 = ~st.R0;
        int t101 = st.L0;
        int t102 = st.F = t89 ^ (t100 & t78 ^ t101) & a ^ st.F;
        int t103 = (t101 ^ st.g1 & t81) & a ^ t88 ^ st.B;
        st.B = t103;
        int t104 = t78 | c0;
        int t105 = st.Z0 ^ t104;
        int t106 = st.I0 ^ t105;
        int t107 = t82 ^ t79 & t104;
        int t108 = t107 & t84;
        int t109 = t103 | t73;
        int t110 = st.U;
        int t111 = ~t110;
        int t112 = (t105 ^ t83 & t85) & a;
        int t113 = t104 & t81;
        int t114 = ~t113 & t79;
        int t115 = ~t114 & t84;
        int t116 = ~(t107 ^ (t82 ^ t114) & t85) & a;
        int t117 = st.t0 ^ t113 | t84;
        int t118 = ~c0 & t78 & t79;
        // The new h0 is built from the old cached h0. t119 is reused only in the updates of u, I0,
        // g and U.
        int t119 = st.h0 = (~(~(t104 ^ t93) & t84 ^ t95) & a ^ (t92 ^ t95)) & t111
                ^ (t91 ^ t117 ^ (~(t113 ^ t118) & t84 ^ t95) & a) ^ h0;
        int t120 = t78 ^ t96;
        // A1 is rewritten from its own old value, but the new value is not read again during this
        // call.
        st.A1 = t99 ^ ~(~st.A1 & t78 ^ st.f1) & a ^ n;
        int t121 = ~(st.r0 & t78 ^ st.o0) & a ^ (~st.m1 & t78 ^ st.k1) ^ st.P;
        st.P = t121;
        int y0 = st.y0;
        int t122 = st.C1;
        // These terms combine the new P (t121) with the X and H masks taken at the start, so X and
        // H must still hold their entry values when this runs.
        int t123 = t122 ^ (t121 | t8);
        int t124 = t1 ^ (t121 | y0);
        int t125 = ~t121;
        int t126 = t2 & t125;
        int t127 = t3 ^ t126;
        int t128 = t122 ^ (t121 | t5);
        int t129 = t6 ^ t122 & t125;
        int t130 = y0 & t125;
        int t131 = t122 ^ t121;
        int t132 = t1 ^ (t121 | t1);
        int t133 = t1 & t125;
        int t134 = t3 ^ t133;
        int t135 = t121 | t122;
        int t136 = t1 ^ t133;
        int t137 = t122 ^ t130;
        int t138 = t1 ^ t126;
        int t139 = t121 | t2;
        int t140 = t5 & t125;
        int t141 = c0 & t78;
        int t142 = t78 & ~t141;
        int t143 = (t80 ^ ~(st.w1 ^ t142) & t84) & a;
        int t144 = t141 ^ t79;
        int t145 = st.j0 = (t106 ^ (t93 ^ t141 & t84) & a | t110) ^ (t144 ^ t84 ^ t112) ^ st.j0;
        int t146 = t104 ^ t79 & t141;
        int t147 = st.l = t141 & t85 ^ t146 ^ t116 ^ ((t141 ^ t80 | t84) ^ t144 ^ t98 | t110) ^ st.l;
        int t148 = (t120 ^ t84 & t81 ^ t143) & t111 ^ (~(t142 ^ t118 ^ t115) & a ^ (t146 ^ t108)) ^ st.j;
        st.j = t148;
        int t149 = t71 | t148;
        int t150 = t23 ^ t20 & ~(t32 ^ n & t17);
        int t151 = t150 ^ t30 ^ st.I;
        st.I = t151;
        int k = st.k;
        int t152 = t151 ^ k;
        int e0 = st.e0;
        int t153 = e0 & t152;
        int t154 = ~t71;
        int c = st.c;
        int t155 = t152 | c;
        int t156 = ~t152 & e0;
        int t157 = ~c;
        int t158 = st.A;
        int t159 = (k ^ t153) & t158;
        int t160 = t152 ^ e0;
        int t161 = ~t151;
        int t162 = k & t161;
        int t163 = e0 & t162;
        int t164 = c | k ^ t163;
        int t165 = ~k;
        int t166 = e0 & (t151 & t165);
        int t167 = (t166 ^ t163 & t157) & t158;
        int t168 = t161 & e0;
        int t169 = ~(t166 ^ c & t166) & t158;
        int t170 = t151 | k;
        int t171 = e0 & t170;
        int t172 = ~t170 & e0;
        int t173 = c | t172;
        int t174 = t165 & t170;
        int t175 = ~(t174 ^ t166 ^ (t162 ^ t153) & t157) & t158;
        int t176 = ~(t174 ^ t168) & c;
        // O1, like D1, B0, K1, Q0, M1 and x0, is read once before it is overwritten below. Their
        // new values only take effect on the next call.
        int t177 = st.O1 & t151;
        int t178 = st.M1 ^ t177 ^ st.v;
        st.v = t178;
        int t179 = ~t14 & t178;
        // This block derives the next call's helper masks from t14, t63 and t178. The order
        // matters only because each write follows every read of that field.
        st.O1 = t179 ^ t63;
        int t180 = t14 & t178;
        st.D1 = ~t180 & t178 ^ t69;
        st.B0 = t180 ^ t63;
        st.K1 = t180 & t64 ^ t180;
        int t181 = t63 | t178;
        st.Q0 = t14 ^ t181;
        st.M1 = ~t178 & t14 ^ t179 & t64;
        st.o1 = t178 & t64 ^ t178;
        int t182 = t14 ^ t178;
        int t183 = t178 | t14;
        st.x0 = t183 ^ t70;
        st.n1 = t178 ^ t183 & t64;
        st.l1 = t183 ^ t182 & t64;
        st.j1 = t181;
        st.B1 = t182 ^ t181;
        int t184 = t151 ^ t168;
        int s = st.s;
        int z = st.z;
        int t185 = (t152 ^ t156) & t157;
        int t186 = t160 ^ t173 ^ t167;
        int t187 = t184 ^ c & t184;
        int t188 = t175 ^ (t171 ^ t164) ^ (~((t184 | c) ^ t172) & t158 ^ (t176 ^ t184)) & s ^ z;
        st.z = t188;
        int t189 = ~st.p0 & t151 ^ st.v1 ^ st.h;
        st.h = t189;
        int t190 = t14 & t189;
        st.v1 = t190 & t18 ^ t190;
        int t191 = b0 | t189;
        int t192 = t188 | t149;
        int t193 = ~t189;
        st.d1 = t14 & t193 ^ t191;
        int t194 = t189 & t18;
        int t195 = t145 & t189;
        int t196 = ~(t187 ^ (~t168 & c ^ t151) & t158) & s;
        int t197 = (~(t166 ^ t168 & t157) & t158 ^ t185) & s ^ t186 ^ st.N;
        st.N = t197;
        int d0 = st.d0;
        // The nested assignment stores L1 and also keeps it in t198, which later combines with the
        // complement of l0.
        int t198 = st.L1 = d0 ^ t197;
        int l0 = st.l0;
        int t199 = t145 & t197;
        int t200 = ~l0;
        int t201 = t189 ^ t197;
        int t202 = t201 ^ t145;
        int t203 = t197 | d0;
        int t204 = l0 | t197;
        int t205 = t197 & t193;
        int t206 = t145 & t205;
        int t207 = ~t205;
        int t208 = t76 & (t189 ^ t145 & t207);
        int t209 = t145 & ~t201;
        int t210 = t145 & (t189 & t197);
        int t211 = ~t197;
        int t212 = t189 & t211;
        int t213 = ~t212;
        int t214 = t145 & t213;
        int t215 = t145 & (t197 | t212);
        int t216 = t76 & (t205 ^ t215);
        int t217 = t145 & t212;
        int t218 = t76 & ~t217;
        int t219 = t76 & (t197 ^ t199);
        int t220 = t76 & ~(t212 ^ t217);
        int t221 = t189 | t197;
        int t222 = st.v0 & t151;
        int t223 = st.S0 ^ t222 ^ st.f0;
        st.f0 = t223;
        int t224 = t137 ^ (t223 | t135);
        int t225 = t223 & t74;
        int t226 = t145 & ~t221;
        int t227 = ~t103;
        int t228 = t225 ^ t225 & t227;
        int t229 = t228 | t72;
        int t230 = t72 & ~(t223 ^ (t103 | t225));
        int t231 = t137 ^ ~t132 & t223;
        int t232 = t128 ^ t223 & t4 ^ t72;
        int t233 = ~t223;
        int t234 = ~t72;
        int t235 = t223 | t72;
        // The new K XORs the cached entry value t61, not the field itself. The field is written
        // only after t61 has been used throughout.
        int t236 = st.K = t72 & (t124 ^ ~t133 & t223) ^ t231 ^ (t188 | t130 ^ t223 & t139 ^ (t72 | t138 & t223)) ^ t61;
        int t237 = (t140 ^ t223 & t131) & t234;
        int t238 = t131 ^ t139 & t233 ^ (t72 | t5 ^ t127 & t223);
        int t239 = t72 & t74;
        int t240 = t73 & t223;
        int t241 = t240 & t227;
        int t242 = t228 ^ t241 & t234;
        int t243 = t223 ^ t73;
        int t244 = t72 & (t243 ^ t241);
        int t245 = t243 & t227;
        int t246 = t136 & t223;
        int t247 = t130 ^ t246;
        int t248 = t123 ^ t246 | t72;
        int t249 = t243 ^ t103 ^ t230;
        int t250 = ~t188;
        int t251 = t73 & t233;
        int t252 = t73 & ~t251;
        int t253 = t252 ^ t109;
        int t254 = t252 ^ t241;
        int t255 = ~t254 & t72;
        int t256 = t252 | t103;
        int t257 = ~(t73 ^ t256) & t72;
        int t258 = t240 ^ t256;
        int t259 = t258 ^ t75;
        int t260 = t73 ^ t251 & t227;
        int t261 = t73 ^ (t72 | t260);
        int t262 = t72 & t260;
        int t263 = t251 ^ t103;
        int t264 = t243 ^ (t103 | t251);
        int t265 = t147 | t72 & t264;
        int t266 = st.a = t231 ^ (t128 ^ (t223 | t129)) & t234 ^ (t247 ^ t248) & t250 ^ a;
        int t267 = t103 | t223;
        int t268 = t223 | t73;
        int t269 = t268 ^ t229;
        int t270 = ~(t268 ^ t245) & t72;
        int t271 = t72 & ~t268;
        int t272 = st.o = t232 ^ (t126 & t223 ^ t237 | t188) ^ o;
        st.b1 = t238 ^ (t234 & (t137 ^ t134 & t233) ^ t224) & t250 ^ s;
        int t273 = k & t151;
        int t274 = ~t273;
        int t275 = ~(t151 ^ (c | t273 ^ t166) ^ t159) & s;
        int t276 = e0 & t274;
        int t277 = t158 & ~(c & ~(t174 ^ e0 & ~(k & t274))) ^ (t160 ^ c & ~t276) ^ t196 ^ st.T;
        st.T = t277;
        int t278 = t189 & ~t277;
        int t279 = t14 & t278;
        int t280 = ~t278;
        int t281 = t14 & t280;
        int t282 = t281 & t18;
        st.w0 = t279 ^ t14 & t18;
        int t283 = t189 & t280;
        int t284 = t14 & ~t283;
        st.A0 = t283 ^ t194;
        st.y0 = (b0 | t283) ^ t283;
        int t285 = t278 ^ t190;
        int t286 = t285 & t18;
        int t287 = t277 ^ t189;
        st.K0 = t287 ^ t284 ^ t283 & t18;
        st.E0 = t287 ^ t14 & t277 ^ b0;
        int t288 = t277 & t189;
        int t289 = t14 & t288;
        st.P0 = t279 ^ (t288 ^ t284) & t18;
        int t290 = t189 | t277;
        st.G0 = t285 ^ b0 & ~(t290 ^ t289);
        int t291 = t277 & t193;
        int t292 = t14 & t291;
        st.s = t287 ^ t292 ^ t282;
        int t293 = t189 | t291;
        st.t0 = t14 & ~t287 ^ t293 ^ t286;
        int t294 = t293 ^ t14 & ~t290;
        st.x1 = t294 & t18 ^ (t290 ^ t279);
        st.k1 = t294 ^ b0 & ~(t290 ^ t292);
        st.r0 = t289 ^ (t293 ^ t281) & t18;
        // Both q0 and y1 are written here. y1 is q0's new value XORed with t191.
        st.y1 = (st.q0 = t14 & ~t291 ^ t278) ^ t191;
        int t295 = t275 ^ (t170 ^ t276 ^ t155 ^ t169) ^ st.R;
        st.R = t295;
        int t296 = t295 & t65;
        int t297 = t103 | t296;
        int t298 = st.G1 = ~t66 & t295 & t227;
        int t299 = t295 & t63;
        int t300 = (t13 ^ t299) & t227;
        int t301 = t295 & t68;
        int t302 = t63 ^ t301;
        int t303 = t295 & t67;
        int t304 = t77 ^ t296 ^ t303 & t227 | t73;
        int t305 = ~(t77 ^ t303) & t103;
        int t306 = st.S0 = ~t67 & t295;
        int t307 = t103 | t77;
        int t308 = t299 ^ t66;
        int t309 = (t13 ^ (t63 ^ ~(t66 & t64) & t295 | t103)) & t74;
        int t310 = ~t308 & t103;
        int t311 = t308 & t103;
        int t312 = t65 ^ t301;
        int t313 = t77 ^ t295;
        st.J0 = t313;
        int t314 = t313 & t227;
        int t315 = st.e1 = (t103 | t313) ^ t302;
        int t316 = t66 & t295;
        int t317 = t316 & t227;
        int t318 = t65 ^ t316;
        st.p1 = t318;
        // z0 and o0 are set in one statement: z0 gets the inner value, and o0 XORs that value with
        // a J-masked term.
        int t319 = st.o0 = (st.z0 = t227 & t318 ^ t313) ^ (t13 ^ t317) & t74;
        int t320 = t304 ^ (t297 ^ t318) ^ (t119 | t306 ^ t317) ^ st.u;
        st.u = t320;
        int t321 = ~t320;
        int t322 = t236 & t321;
        int t323 = t236 & t320;
        int t324 = st.D0 = t63 ^ t295 & t13;
        int t325 = t67 ^ t295;
        st.g1 = t325;
        st.I0 = t319 ^ (t298 ^ (t310 ^ t325) & t74 | t119) ^ e0;
        int t326 = st.g = ((t325 ^ t300 | t73) ^ t315) & ~t119 ^ ((t73 | t305 ^ t318) ^ (t313 ^ t311)) ^ g;
        st.U = (t312 ^ (t295 & t64 ^ t67 ^ t314 | t73) | t119) ^ (t324 ^ t307 ^ t309) ^ t110;
        // V is rewritten from its old value and the old r1 and t1. t327 carries the new V into the
        // masks of P1, H0, m0 and u0.
        int t327 = st.V = t151 & ~st.r1 ^ st.t1 ^ st.V;
        int t328 = t150 ^ t28 ^ st.W;
        st.W = t328;
        int t329 = st.O;
        int t330 = t329 ^ t328;
        int t331 = st.G;
        int t332 = t331 & t330;
        int t333 = st.M0;
        int t334 = c & t332 ^ t333;
        int t335 = t330 ^ t331;
        int t336 = st.m0 ^ t335;
        int t337 = st.T0;
        int t338 = c & ~t335 ^ t337;
        int y = st.y;
        int t339 = ~y;
        int t340 = ~e0;
        int u1 = st.u1;
        int t341 = t251 ^ t267 ^ t271;
        int t342 = t258 ^ t270;
        int t343 = t268 ^ t241 ^ t255;
        int t344 = t264 ^ t262;
        int t345 = t263 ^ t239;
        int t346 = t253 ^ t257;
        int t347 = t243 ^ t256 ^ t244;
        int t348 = t254 ^ t239;
        int t349 = t228 ^ t235;
        int t350 = u1 ^ t328;
        st.C0 = (c & ~t350 ^ t333) & t339;
        int t351 = ~t328;
        int t352 = t329 | t328;
        int t353 = ~t352 & t331;
        int t354 = ~t329 & t328;
        int t355 = (t353 ^ t330) & t157;
        int t356 = ~t354;
        // J1 gets W's new value with the bits of the old O cleared and keeps it in t357 for the
        // update of b.
        int t357 = st.J1 = t328 & t356;
        int t358 = t356 & t331;
        int t359 = t354 ^ t331 & t354 ^ c & t350 | y;
        int t360 = (t328 ^ t353 ^ c & ~(t329 ^ t358)) & t339;
        int t361 = (t334 ^ (c & ~(t352 ^ t331 & t351) ^ (st.a1 ^ t354)) & t339) & t340;
        int t362 = t358 ^ t330;
        int t363 = ~(c & ~t362 ^ t337) & y;
        int t364 = c & t362;
        int t365 = t351 & t329;
        st.T0 = t365;
        int t366 = t328 | t365;
        st.a1 = t366;
        int t367 = t331 & t366;
        int t368 = t361 ^ (t336 ^ ((t365 ^ t367) & t157 | y)) ^ st.t;
        st.t = t368;
        int t369 = ~t368;
        int t370 = st.S = t249 ^ t346 & t369 ^ t265 ^ t39;
        st.y = t344 ^ (t368 | t261) ^ (t147 | t342 ^ t348 & t369) ^ y;
        int t371 = (c & t365 ^ t365) & t339;
        int t372 = ~t147;
        st.Q = t345 ^ (t368 | t259) ^ (t269 ^ (t368 | t341)) & t372 ^ st.Q;
        int t373 = (t242 ^ (t368 | t349)) & t372 ^ (t343 ^ t347 & t369) ^ t79;
        st.M = t373;
        // One AND of the new g and M is written to both h1 and O0. d2 and f2 are further masks of
        // the same inputs.
        int t374 = t326 & t373;
        st.h1 = t374;
        st.O0 = t374;
        st.d2 = t374 ^ t373;
        st.f2 = t272 | t373;
        st.F0 = t373 ^ t326 ^ t272;
        int t375 = t197 ^ t226;
        int t376 = t197 & t207 ^ t217;
        int t377 = t201 ^ t217;
        int t378 = t212 ^ t214;
        int t379 = t329 ^ t367;
        st.u1 = t359 ^ (t379 ^ t355);
        int t380 = t379 ^ t364;
        int t381 = t380 ^ t360;
        int t382 = (t338 & t339 ^ t328) & t340 ^ (t380 ^ t363) ^ st.p;
        st.p = t382;
        int t383 = t76 & ~(t205 ^ t382 & (t205 ^ t199));
        int t384 = t102 & (t76 & ~((t197 | t382) ^ t378) ^ ((t197 ^ t206 | t382) ^ t378));
        int t385 = t202 ^ ~t195 & t382;
        int t386 = t76 & (t145 ^ t195 & t382);
        int t387 = t376 & t382 ^ (t201 ^ t214) ^ t218 ^ t102 & (t215 ^ ~t376 & t382 ^ t219) ^ t40;
        st.C = t387;
        int t388 = t387 | t320;
        int t389 = t236 & ~t388;
        st.Z0 = t320 ^ t389;
        int t390 = ~t387;
        int t391 = t236 & t390;
        st.T1 = t391;
        // T1 and Y0 receive the same value, the new K with the new C's bits cleared.
        st.Y0 = t391;
        int t392 = ~t370;
        st.i1 = t387 & t392;
        st.W1 = t236 & t387;
        st.g2 = t387 & t320 ^ t322;
        st.z1 = (st.t1 = t391 ^ t387) & t392;
        int t393 = t320 & t390;
        int t394 = ~t393;
        st.c2 = t388 ^ t236 & t394;
        st.Q1 = t393 ^ t236;
        int t395 = t387 ^ t320;
        st.W0 = t395 ^ t323;
        st.m1 = t236 & ~(t320 & t394) ^ t395;
        st.X0 = t320 ^ t236 & ~t395;
        int t396 = t387 & t321;
        int t397 = t236 & t396;
        st.H1 = t387 ^ t397;
        st.X1 = (t320 | t396) ^ t389;
        st.E1 = t320 ^ t397;
        st.U0 = t387 ^ t322;
        st.G = t102 & ~(~t378 & t382 ^ t220) ^ (t385 ^ t386) ^ t331;
        // The new c0 is combined with the new a's complement into N1 before a is read again.
        int t398 = st.c0 = t383 ^ (t382 & t213 ^ t377) ^ t384 ^ c0;
        int t399 = t198 & t200;
        int t400 = t148 & t154;
        st.N1 = t398 & ~t266;
        st.Y = t102 & ~(t382 & (t189 ^ t209) ^ (t221 ^ t214) ^ t208) ^ (~t210 & t382 ^ t375 ^ t216) ^ st.Y;
        int t401 = t381 ^ (e0 | t357 ^ c & (t366 ^ t332) ^ t371) ^ st.b;
        st.b = t401;
        int t402 = ~t401;
        int t403 = d0 & t402;
        st.L0 = t403 ^ t197;
        int t404 = t403 & t211;
        int t405 = t148 ^ t401;
        st.c1 = t405;
        int t406 = t71 | t405;
        st.w1 = t188 & (t405 ^ t149);
        int t407 = t405 & t154 ^ t405;
        st.R0 = l0 & ~(t407 ^ t192);
        st.U1 = t405 ^ t71;
        int t408 = t401 ^ t203;
        int t409 = t148 & t401;
        int t410 = l0 & (t407 & t188 ^ t409);
        int t411 = t188 | t409 ^ t71;
        int t412 = t400 ^ t409;
        st.S1 = t412 & t250 & l0;
        st.s1 = t188 & ~t412;
        st.a2 = ~t409 & t401;
        st.R1 = t148 ^ t409 & t154;
        int t413 = t197 | t401;
        st.b2 = l0 & ~(t403 ^ t413);
        int t414 = t401 | d0;
        st.Y1 = t414;
        int t415 = d0 ^ (t197 | t414);
        int t416 = t414 & t211;
        st.Z1 = t403 ^ t416;
        st.I1 = t416;
        int t417 = ~d0;
        int t418 = t414 & t417;
        st.s0 = l0 | t418;
        int t419 = t401 & t211;
        st.C1 = t419;
        st.f1 = l0 & ~(t197 | t418) ^ t419;
        // N0 is stored and also masked by the complement of the new N to form F1 and the input of
        // v0.
        int t420 = (st.N0 = t401 & t417) & t211;
        int t421 = t418 ^ t420;
        st.v0 = l0 | t421;
        int t422 = ~t327;
        st.P1 = (t421 ^ t204) & t422;
        st.F1 = t420;
        int t423 = t71 | t401;
        st.m0 = t413 & t200 ^ t419 | t327;
        st.u0 = (t414 ^ t404 ^ (l0 | t413) | t327) ^ (t408 ^ t399);
        int t424 = ~t148 & t401;
        int t425 = t401 & t154;
        int t426 = (t424 ^ t425) & t188 ^ t409;
        st.V0 = t2 & ~(t426 ^ t410);
        st.H0 = (t415 ^ (l0 | t418 ^ t419)) & t422;
        st.p0 = t423;
        int t427 = t405 ^ t423;
        st.V1 = t2 & ~(t426 ^ (t188 & ~(t424 ^ t406) ^ t427) & t200);
        st.n = t427 ^ t411 ^ l0;
        st.e2 = t425;
        int t428 = t401 | t148;
        st.r1 = t428;
        st.M0 = l0 & ~((t423 ^ t428) & t250 ^ t409);
        // q1 is the last write. Every field read earlier in this call was cached or used before
        // its own update, so moving a write earlier would change the results.
        st.q1 = t428 & t402;
    }

    @Override
    public final void releaseResources() {
        // The monitor is taken and released at once, so the call blocks until no other thread
        // holds the ResultSink lock, for example a dispatch in progress.
        synchronized ((ResultSink) state) {
            return;
        }
    }

    @Override
    public final void dispatch(Object object) {
        // Only kind 3 differs. Every other tag, including ones no constructor sets, goes to the
        // ResultSink path.
        switch (kind) {
            case 3: {
                String text = (String) object;
                // The action gets the view's context, the current value of its settings and the
                // text, and it runs at once on the calling thread.
                new work.TextAction(((HostView) state).getContext(), ((HostView) state).getSettings().value, text).perform();
                break;
            }
            default: {
                ResultSink sink = (ResultSink) state;
                // The sink stays locked while its latest field is replaced and the result is
                // recycled. The payload is read before recycle is called, so the stored value is
                // the one from before recycling.
                synchronized (sink) {
                    ((ResultSink) state).latest = ((Result) object).payload;
                    ((Result) object).recycle();
                    break;
                }
            }
        }
        return;
    }

    @Override
    public final void startAdService(boolean enabled, Context context, InitCallback callback) {
        try {
            // The outer catch rethrows anything thrown below without a throws clause. This
            // includes a cast failure, a failure in setEnabled, and the ServiceException built in
            // the middle catch.
            AdapterHolder holder = (AdapterHolder) state;
            try {
                ((AdapterProxy) holder.adapter).setEnabled(enabled);
                AdapterProxy proxy = (AdapterProxy) holder.adapter;
                Objects.requireNonNull(proxy);
                try {
                    // The context is wrapped in an ObjectHandle before it is handed to the binder.
                    proxy.binder.attachContext(new remote.ObjectHandle<>(context));
                }
                catch (Throwable throwable) {
                    // Any failure of the binder call becomes a RemoteCallException. The catch just
                    // outside turns it into a ServiceException carrying the original throwable as
                    // its cause.
                    RemoteCallException remoteCallException = new RemoteCallException(throwable);
                    throw remoteCallException;
                }
            }
            catch (RemoteCallException remoteCallException) {
                ServiceException serviceException = new ServiceException(remoteCallException.getCause());
                throw serviceException;
            }
        }
        catch (Throwable throwable) {
            // sneakyThrow never returns. The throw keyword only satisfies the compiler's flow
            // check.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onSuccess(Object object) {
        // The state is passed unchanged to the receiver. The receiver's runtime type decides what
        // accepting the event does.
        Event event = (Event) state;
        ((Receiver) object).accept(event);
    }

    /**
     * Failures are ignored on purpose: nothing is recorded and nothing is rethrown.
     */
    @Override
    public final void onFailure(Throwable throwable) {
    }

    @Override
    public final void updateDigests(MessageDigest[] messageDigestArray, long l, int n) throws IOException {
        ByteBuffer byteBuffer;
        // Moving position and limit and taking the slice must happen under one lock, because the
        // wrapped buffer's indices are shared between callers.
        synchronized ((ByteBuffer) state) {
            ByteBuffer byteBuffer2 = (ByteBuffer) state;
            // The offset is narrowed to int, so it must be below 2^31. For example, l = 16 and n =
            // 32 set position 16 and limit 48, giving a 32-byte slice.
            int n3 = (int) l;
            ((Buffer) byteBuffer2).position(n3);
            ((Buffer) ((ByteBuffer) state)).limit(n + n3);
            // The slice has its own indices. Once it is taken, the lock can be released and the
            // digests fed without holding the lock.
            byteBuffer = ((ByteBuffer) state).slice();
        }
        for (MessageDigest messageDigest : messageDigestArray) {
            ((Buffer) byteBuffer).position(0);
            messageDigest.update(byteBuffer);
        }
    }

    @Override
    public final void attach(Registry registry) {
        // The state is registered as the entry itself.
        registry.register((Entry) state);
    }

    @Override
    public final long size() {
        // Because the constructor sliced the buffer, the capacity equals the bytes that were
        // remaining in the caller's buffer at construction.
        return ((ByteBuffer) state).capacity();
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked or not, is thrown
     * without being declared. The RuntimeException return type only lets callers write throw
     * before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
