#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform float u_time;
varying vec2 v_coord;

#define BRIGHTNESS 1.0
#define ALPHA 1.0
#define NOISE(a) (Perlin(a))
#define FUNC1(a,b) (changingColor(a,b))
#define COORDFUNC(a,b) (coordFunc2(a,b))
#define OCTAVES 3

vec2 grad(vec2 p) { float a = 6.2831853 * fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); return vec2(cos(a), sin(a)); }

// Gradient (Perlin) noise, roughly in [-1,1].
float Perlin(vec2 p) {
    vec2 i = floor(p), f = fract(p), u = f * f * (3.0 - 2.0 * f);
    float a = dot(grad(i), f), b = dot(grad(i + vec2(1.0, 0.0)), f - vec2(1.0, 0.0));
    float c = dot(grad(i + vec2(0.0, 1.0)), f - vec2(0.0, 1.0)), d = dot(grad(i + 1.0), f - 1.0);
    return mix(mix(a, b, u.x), mix(c, d, u.x), u.y);
}

// Vein value v in [0,1] to colour; the tint slowly cycles over time t.
vec3 changingColor(float v, float t) {
    return mix(0.6 + 0.4 * cos(0.2 * t + vec3(0.0, 2.0, 4.0)), vec3(1.0), v);
}

// Coordinate functions (p, time): a slow drift, or a slow rotation.
vec2 coordFunc1(vec2 p, float t) { return p + vec2(0.05 * t, 0.02 * t); }
vec2 coordFunc2(vec2 p, float t) { float a = 0.05 * t; return mat2(cos(a), sin(a), -sin(a), cos(a)) * p; }

void main() {
    vec2 q = COORDFUNC(v_coord * 3.0, u_time);
    vec2 p = q;
    float n = 0.0, amp = 1.0;
    for (int i = 0; i < OCTAVES; i++) {
        n += abs(NOISE(p)) * amp;
        p *= 2.0;
        amp *= 0.5;
    }
    float v = 0.5 + 0.5 * sin((q.x + q.y) * 2.0 + n * 6.0);
    gl_FragColor = vec4(FUNC1(v, u_time) * BRIGHTNESS, ALPHA);
}
