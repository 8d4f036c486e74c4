#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform float runTime;
uniform vec4 vColor;
varying vec2 v_coord;

#define FUNC1(a,b,c,d) (bestOf1(a,b,c,d))
#define FUNC2(a,b,c,d) (distort1(a,b,c,d))
#define DISTORTION 0.1
#define ALPHA 1.0
#define INVERT true
#define BRIGHTNESS 1.0

// Keeps only the strongest of the three channel waves.
vec3 best(vec3 w) { float m = max(w.r, max(w.g, w.b)); return step(vec3(m), w) * m; }

// bestOf(p, time, frequency, speed): one wave per channel, the best one wins.
vec3 bestOf1(vec2 p, float t, float f, float s) {
    return best(0.5 + 0.5 * sin(vec3(p.x, p.y, p.x + p.y) * f + t * s * vec3(1.0, 1.3, 1.7)));
}
vec3 bestOf2(vec2 p, float t, float f, float s) {
    vec3 r = vec3(length(p - vec2(-0.5, 0.0)), length(p - vec2(0.5, 0.0)), length(p - vec2(0.0, 0.5)));
    return best(0.5 + 0.5 * sin(r * f - t * s));
}

// distort(p, time, amount, frequency): returns the displaced coordinate in xy, a vec3 like the
// colour functions' result, so that a single name fits both macro positions.
vec3 distort1(vec2 p, float t, float k, float f) {
    return vec3(p + k * sin(p.yx * f + t), 0.0);
}
vec3 distort2(vec2 p, float t, float k, float f) {
    float a = k * f * length(p) * sin(t);
    return vec3(mat2(cos(a), sin(a), -sin(a), cos(a)) * p, 0.0);
}

void main() {
    vec2 p = FUNC2(v_coord, runTime, DISTORTION, 4.0).xy;
    vec3 c = FUNC1(p, runTime, 6.0, 1.0);
    if (INVERT) c = 1.0 - c;
    c = clamp(c * BRIGHTNESS + vColor.rgb * vColor.a, 0.0, 1.0);
    gl_FragColor = vec4(c, ALPHA);
}
